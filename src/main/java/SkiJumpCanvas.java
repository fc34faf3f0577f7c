/*
 * The game screen: plays the jumps of a round on the hill chosen in the menu and hands the results
 * back to MenuScreen. MainCanvas draws it and passes its keys while a jump runs; runLoop keeps the
 * round going while the menu's screens between the rounds are up. Lengths and speeds are fixed
 * point with 12 fraction bits (4096 is one metre), and one step of the loop is 50 ms.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class SkiJumpCanvas extends GameCanvas {
	/** The cosine of 128 steps of a turn, 256 for one. */
	public static int[] cosTable = new int[128];

	public Weather weather;

	public int hillIndex = 0;

	/** The K point of each hill, where a jump earns 60 distance points. */
	public int[] landingLengths = new int[] { 60, 70, 80, 90, 95, 105, 120, 140 };

	/** The length of each hill's inrun. */
	public int[] trackLengths = new int[] { 60, 65, 70, 75, 80, 85, 90, 100 };

	public boolean active, paused, menuOpen, tutorialActive, waitingStart, fromMenu;

	/** Player 0's points over the hills of a career. */
	public int totalScore = 0;

	public Sprite winSprite;

	public Sprite[] warmSprites = new Sprite[2];

	private static final int ONE = 4096;

	/** Take-off needs fire within this distance of the table edge; the closer, the better. */
	private static final int TAKEOFF_WINDOW = 12 * ONE;

	/** The rising speed after the best and after the worst take-off. */
	private static final int BEST_LIFT = 1229, LEAST_LIFT = 820;

	/** Landing needs fire below this height. */
	private static final int LANDING_HEIGHT = 3 * ONE;

	/** Pixels a metre. */
	private static final int SCALE = 6;

	private static final int WAITING = 0, INRUN = 1, FLIGHT = 2, LANDED = 3, FALLEN = 4, RESULT = 5;

	private Random random = new Random();

	private Sprite[] player;

	private Sprite[] icons = new Sprite[2];

	private Sprite[] trees = new Sprite[9];

	/** The jumper's index in the menu's players, and each player's points in this competition. */
	private int jumper = 0;
	private int[] points;

	/** True from the end of a round until the menu starts the next one. */
	private boolean roundOver;

	private int phase, timer, ticks;

	/** Inrun: the way travelled and the speed along the track, and the speed gained a step. */
	private int position, speed, accel;

	/** Flight: the way from the table edge, the height above the landing slope and its change. */
	private int x, height, lift;

	/** The body angle, -4 to 4, the wind's push on it, and the steering of the up and down keys. */
	private int angle, windPush, steer, steerTimer;

	private int takeoff, landHeight, distance, jumpPoints, aiAim, aiLand;

	private boolean fire, landing, fell;

	public SkiJumpCanvas() {
		super(false);
		setFullScreenMode(true);
		// Turns a vector by a 128th of a turn each step: cos and sin of it are 65457 and 3216 / 65536.
		long c = 1 << 24, s = 0;
		for (int i = 0; i < cosTable.length; i++) {
			cosTable[i] = (int) (c >> 16);
			long t = (c * 65457 - s * 3216) >> 16;
			s = (s * 65457 + c * 3216) >> 16;
			c = t;
		}
		Resources.loadSpriteSet(1);
		icons[0] = Resources.loadSprite("green.kspr");
		icons[1] = Resources.loadSprite("red.kspr");
		Resources.loadSpriteSet(2);
		for (int i = 0; i < trees.length; i++)
			trees[i] = Resources.loadSprite("tree0" + i + ".kspr");
		weather = new Weather(random);
	}

	/**
	 * Sets up the next jumper, or with newHill the hill's weather too and with firstJumper the
	 * first jumper of the round; the jumper's frames are read in the jumper's suit.
	 */
	public final void startAttempt(boolean newHill, boolean firstJumper) {
		if (newHill)
			weather = new Weather(random);
		if (firstJumper)
			jumper = 0;
		// A computer jumper that is not shown needs no frames.
		if (player == null || !SkiSpringen.menuScreen.isAi[jumper] || SkiSpringen.menuScreen.showAiOn) {
			Resources.setPaletteIndex(jumper);
			Resources.loadPlayerSprites();
		}
		if (player == null) {
			player = new Sprite[Resources.resourceNames[0].length];
			for (int i = 0; i < player.length; i++)
				player[i] = Resources.loadSprite(Resources.resourceNames[0][i]);
			winSprite = player[38];
			warmSprites[0] = player[42];
			warmSprites[1] = player[43];
		}
		phase = WAITING;
		waitingStart = true;
		timer = position = speed = x = height = angle = windPush = steer = 0;
		fire = landing = fell = false;
		aiAim = TAKEOFF_WINDOW / 6 + Math.abs(random.nextInt() % (TAKEOFF_WINDOW / 2));
		aiLand = Math.abs(random.nextInt() % LANDING_HEIGHT);
	}

	/** Plays the rounds until the player goes back to the main menu. */
	public final void runLoop() {
		MenuScreen menu = SkiSpringen.menuScreen;
		active = true;
		menu.menuActive = false;
		// Only the tutorial comes here paused.
		tutorialActive = paused;
		points = new int[menu.playerNames.length];
		if (fromMenu)
			totalScore = 0;
		fromMenu = false;
		while (!menu.menuActive) {
			if (menu.gameStarted)
				roundOver = false;
			if (paused && !menuOpen && menu.gameStarted)
				paused = false;
			// The in-game menu closed without going back to the game.
			if (!menu.gameStarted && !menuOpen && !roundOver)
				break;
			if (!paused && !roundOver) {
				if (menu.isAi[jumper] && !menu.showAiOn) {
					while (phase != RESULT)
						step();
					nextJumper();
				} else
					step();
			}
			SkiSpringen.mainCanvas.repaint();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		active = paused = menuOpen = tutorialActive = false;
	}

	/** One step of the current jump. */
	private void step() {
		weather.update(ticks++);
		timer++;
		if (SkiSpringen.menuScreen.isAi[jumper])
			aiInput();
		boolean pressed = fire;
		fire = false;
		switch (phase) {
		case WAITING:
			if (timer == 1)
				SkiSpringen.sound.playSfx(5);
			if (pressed && timer > 20) {
				phase = INRUN;
				waitingStart = false;
				// The ski that fits the temperature gives the full speed, each class off an eighth less.
				accel = 3200 / trackLengths[hillIndex];
				accel -= accel * Math.abs(SkiSpringen.menuScreen.playerSkis[jumper] - fittingSki(weather.temperature)) / 8;
				timer = 0;
			}
			break;
		case INRUN:
			int rest = trackLengths[hillIndex] * ONE - position;
			if (pressed || rest <= 0) {
				// Fire after the edge is as late as none.
				takeoff = pressed && rest > 0 ? Math.max(0, 100 - rest * 100 / TAKEOFF_WINDOW) : 0;
				lift = LEAST_LIFT + (BEST_LIFT - LEAST_LIFT) * takeoff / 100;
				x = -rest;
				phase = FLIGHT;
				timer = 0;
			} else {
				speed += accel;
				position += speed;
			}
			break;
		case FLIGHT:
			if (steer != 0 && steerTimer++ % 4 == 0)
				angle += steer;
			windPush += weather.direction * weather.speed;
			if (Math.abs(windPush) >= 24) {
				angle += windPush > 0 ? 1 : -1;
				windPush = 0;
			}
			angle = Math.max(-4, Math.min(4, angle));
			x += speed;
			height += lift;
			// Sinking is set so that the best jump at full speed in calm air reaches the K point; a
			// crooked body sinks faster, a head wind (direction -1) carries.
			lift -= 3072 * (8 + Math.abs(angle)) * (32 + weather.direction * weather.speed) / (landingLengths[hillIndex] * 256);
			if (pressed && !landing && lift < 0 && height < LANDING_HEIGHT) {
				landing = true;
				landHeight = height;
			}
			if (height <= 0)
				touchDown();
			break;
		case LANDED:
		case FALLEN:
			x += speed;
			speed -= speed / (fell ? 6 : 12);
			if (timer > 30) {
				phase = RESULT;
				timer = 0;
			}
			break;
		default:
			if (pressed || timer > 40)
				nextJumper();
		}
	}

	/** Lands or falls, and scores the jump in tenths of points. */
	private void touchDown() {
		height = 0;
		fell = !landing || Math.abs(angle) >= 3;
		distance = (x * 2 + ONE / 2) / ONE * 5;
		int style = 570 - 30 * Math.abs(angle) - (fell ? 300 : landHeight * 30 / LANDING_HEIGHT);
		jumpPoints = Math.max(0, 600 + (distance - landingLengths[hillIndex] * 10) * 2) + Math.max(0, style);
		phase = fell ? FALLEN : LANDED;
		timer = 0;
		SkiSpringen.sound.playSfx(fell ? 1 : 4);
		if (!fell)
			SkiSpringen.sound.playSfx(0);
	}

	/** The ski for a temperature: 0 from 10 to -5 degrees, 1 to -15, 2 below. */
	private static int fittingSki(int temperature) {
		return temperature > -6 ? 0 : temperature > -16 ? 1 : 2;
	}

	/**
	 * The computer's keys: its take-off (2 to 8 m before the edge) and landing points are drawn by
	 * chance for each jump.
	 */
	private void aiInput() {
		fire = phase == WAITING && timer > 20 + aiLand % 8
				|| phase == INRUN && trackLengths[hillIndex] * ONE - position <= aiAim
				|| phase == FLIGHT && lift < 0 && height <= aiLand;
		steer = angle > 0 ? -1 : angle < 0 ? 1 : 0;
	}

	/** Books the jump and hands on to the next jumper, or ends the round. */
	private void nextJumper() {
		MenuScreen menu = SkiSpringen.menuScreen;
		if (tutorialActive) {
			menu.state = 21;
			menu.gameStarted = false;
			menu.menuActive = true;
			return;
		}
		points[jumper] += jumpPoints;
		if (jumper == 0)
			totalScore += jumpPoints;
		if (points.length > 1 && !menu.isAi[jumper])
			offerHighscore(menu.playerNames[jumper], jumpPoints, hillIndex);
		if (jumper + 1 < points.length) {
			jumper++;
			startAttempt(false, false);
			return;
		}
		menu.names = new String[points.length];
		menu.scores = new int[points.length];
		boolean lost = false;
		for (int i = 0; i < points.length; i++) {
			menu.names[i] = menu.playerNames[i];
			menu.scores[i] = points[i];
			lost |= points[i] > points[0];
		}
		menu.onRoundEnd();
		int next = hillIndex + 1;
		while (next < menu.rampChosen.length && !menu.rampChosen[next])
			next++;
		if (next < menu.rampChosen.length) {
			hillIndex = next;
			startAttempt(true, true);
			menu.state = -19;
		} else {
			// A single-player career ends with a lost hill or the last one.
			if (points.length > 1 && menu.isAi[1] && (lost || hillIndex == 7))
				offerHighscore(menu.playerNames[0], totalScore, 8);
			points = new int[points.length];
			menu.state = -20;
		}
		roundOver = true;
		menu.gameStarted = false;
	}

	private static void offerHighscore(String name, int score, int table) {
		if (SkiSpringen.gameData.isHighscore(score, table)) {
			SkiSpringen.gameData.addEntry(name, score, table);
			SkiSpringen.gameData.saveTable(table);
		}
	}

	public final void keyPressed(int key) {
		if (SkiSpringen.containsKey(key, SkiSpringen.softRightKeys)) {
			if (!menuOpen && !roundOver) {
				menuOpen = true;
				paused = true;
				SkiSpringen.menuScreen.state = -10;
				SkiSpringen.menuScreen.gameStarted = false;
			}
		} else if (SkiSpringen.containsKey(key, SkiSpringen.fireKeys))
			fire = true;
		else if (SkiSpringen.containsKey(key, SkiSpringen.upKeys) || SkiSpringen.containsKey(key, SkiSpringen.downKeys)) {
			// A press turns the body at once; held, the key turns it every fourth step.
			steer = SkiSpringen.containsKey(key, SkiSpringen.upKeys) ? -1 : 1;
			steerTimer = 1;
			if (phase == FLIGHT)
				angle += steer;
		}
	}

	public final void keyReleased(int key) {
		steer = 0;
	}

	/** The height of the ground below a point of the landing hill, both in pixels. */
	private int ground(int px) {
		int end = landingLengths[hillIndex] * SCALE * 5 / 4;
		if (px < 0)
			return 0;
		return px < end ? px * 55 / 100 : end * 55 / 100 + (px - end) / 10;
	}

	/** Fills the snow below a line of the hill. */
	private static void drawSlope(Graphics g, int x1, int y1, int x2, int y2) {
		g.fillTriangle(x1, y1, x2, y2, x2, y2 + 2000);
		g.fillTriangle(x1, y1, x1, y1 + 2000, x2, y2 + 2000);
	}

	public final void paint(Graphics g) {
		MenuScreen menu = SkiSpringen.menuScreen;
		int px, py;
		if (phase < FLIGHT) {
			int back = trackLengths[hillIndex] * ONE - position;
			px = -(back / 100 * 82) * SCALE / ONE;
			py = -(back / 100 * 57) * SCALE / ONE;
		} else {
			px = x * SCALE / ONE;
			py = ground(px) - height * SCALE / ONE;
		}
		g.setColor(0x9CC8F0);
		g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		// The view follows the jumper.
		g.translate(SkiSpringen.centerX - px - g.getTranslateX(), SkiSpringen.centerY - py - g.getTranslateY());
		int end = landingLengths[hillIndex] * SCALE * 5 / 4;
		g.setColor(0xF4F8FC);
		drawSlope(g, -trackLengths[hillIndex] * SCALE * 82 / 100, -trackLengths[hillIndex] * SCALE * 57 / 100, 0, 0);
		drawSlope(g, 0, 0, end, ground(end));
		drawSlope(g, end, ground(end), end + 2000, ground(end + 2000));
		for (int i = 0; i < trees.length; i++) {
			int tx = end * i / (trees.length - 1);
			trees[i].setPosition(tx - trees[i].frameWidth / 2, ground(tx) - trees[i].frameHeight - 12);
			trees[i].draw(g);
		}
		int frame = 38;
		if (phase == WAITING)
			frame = 39;
		else if (phase == INRUN)
			frame = 30 + ticks / 3 % 3;
		else if (phase == FLIGHT)
			frame = timer < 6 ? 15 + timer : 25 + angle;
		else if (phase == LANDED)
			frame = 33 + Math.min(timer / 2, 3);
		else if (phase == FALLEN)
			frame = timer < 16 ? 7 + timer / 2 : Math.min((timer - 16) / 2, 6);
		else if (fell)
			frame = 6;
		Sprite body = player[frame];
		body.setPosition(px - body.frameWidth / 2, py - body.frameHeight);
		body.draw(g);
		g.translate(-g.getTranslateX(), 0);
		weather.draw(g);

		menu.drawText(g, menu.playerNames[jumper], 4, 4);
		menu.drawText(g, Strings.get("Wind") + " " + weather.direction * weather.speed, 4, 16);
		if (phase == WAITING) {
			Sprite light = icons[timer > 20 ? 0 : 1];
			light.setPosition(SkiSpringen.screenWidth - light.frameWidth - 4, 4);
			light.draw(g);
		} else if (phase < LANDED)
			menu.drawText(g, speed * 72 / ONE + " " + Strings.get("KMH"), 4, 28);
		else {
			menu.drawText(g, MenuScreen.formatScore(distance) + " M", 4, 28);
			if (fell)
				menu.drawText(g, Strings.get("Fall"), 4, 40);
			if (phase == RESULT && !tutorialActive)
				menu.drawText(g, MenuScreen.formatScore(jumpPoints) + " " + Strings.get("PTS"), 4, 52);
		}
		if (tutorialActive) {
			String hint = "TUT_START";
			if (phase == INRUN)
				hint = trackLengths[hillIndex] * ONE - position < 2 * TAKEOFF_WINDOW ? "TUT_TAKEOFF" : "TUT_INRUN";
			else if (phase == FLIGHT)
				hint = lift < 0 && height < 2 * LANDING_HEIGHT ? "TUT_LANDING" : "TUT_FLIGHT";
			if (phase < LANDED)
				menu.drawText(g, Strings.get(hint), 4, 40);
		}
	}
}
