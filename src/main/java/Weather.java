/*
 * Randomly picks weather and wind when constructed, then animates and draws 20 particles for it.
 * Type 0 draws snowflake images, type 1 draws rain streaks slanted by the wind, and type 2 draws
 * nothing. update moves the particles each frame and can nudge wind speed every fifth frame. draw
 * then renders the particles in screen coordinates.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Weather {

	public int temperature = 0;

	public int speed = 0;

	public int direction = 0;

	public int drift = 0;

	private Random random;

	private int[] flakeY = new int[20];

	private int[] flakeX = new int[20];

	private int[] flakeImageIndex = new int[20];

	/**
	 * Static and loaded only by the first Weather built, then shared by later instances.
	 */
	private static Image[] flakeImages = new Image[4];

	public int type = 1;

	public final void draw(Graphics g) {
		// Cancels any vertical translation so particles are placed relative to the screen.
		g.translate(0, -g.getTranslateY());
		switch (type) {
		// Schnee
		case 0:
			g.setColor(0xFFFFFF);
			for (int i = 0; i < flakeX.length; ++i)
				g.drawImage(flakeImages[flakeImageIndex[i]], flakeX[i],
						flakeY[i], 0);
			break;
		// Regen
		case 1:
			g.setColor(0xFFFFFF);
			for (int i = 0; i < flakeX.length; ++i)
				g.drawLine(flakeX[i], flakeY[i], flakeX[i] + direction * speed,
						flakeY[i] + 6);
			break;
		case 2:
			break;
		}
	}

	public Weather(Random r) {
		random = r;
		// Flake Images loaden
		if (flakeImages[0] == null) {
			Resources.loadSpriteSet(3);
			try {
				for (int i = 0; i < flakeImages.length; i++) {
					flakeImages[i] = Resources.loadSprite("snow0" + i + ".kspr").frames[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < flakeX.length; i++) {
			// nextInt() % width can be negative; update wraps such values back onto the screen.
			flakeX[i] = r.nextInt() % SkiSpringen.screenWidth;
			flakeY[i] = r.nextInt() % SkiSpringen.screenHeight;

			flakeImageIndex[i] = Math.abs(r.nextInt()) % 4;
		}
		// speed ends up 0..4 and direction -1, 0 or 1; on hills with hillIndex above 2, direction
		// is never 0.
		speed = r.nextInt() % 5;
		if (speed < 0)
			speed *= -1;
		int roll = r.nextInt() % 3;
		if (roll < 0)
			roll *= -1;
		if (roll == 0)
			direction = 0;
		if (roll == 1)
			direction = -1;
		if (roll == 2)
			direction = 1;
		if (SkiSpringen.gameScreen != null
				&& SkiSpringen.gameScreen.hillIndex > 2) {
			roll = Math.abs(r.nextInt()) % 2;
			if (roll == 0)
				direction = -1;
			if (roll == 1)
				direction = 1;
		}

		// drift is 1 for a negative random int and -1 otherwise.
		roll = r.nextInt();
		if (roll < 0)
			drift = 1;
		if (roll >= 0)
			drift = -1;
		// roll 0, 1 and 2 map to rain, snow and sun.
		roll = r.nextInt() % 3;
		if (roll < 0)
			roll *= -1;
		if (roll == 0)
			type = 1;
		if (roll == 1)
			type = 0;
		if (roll == 2)
			type = 2;
		// nextInt() % 15 gives -14..14, so temperature ranges from -19 to 9.
		temperature = r.nextInt() % 15;
		temperature -= 5;
	}

	public final void update(int iteration) {
		switch (type) {
		// Schnee
		case 0:
			// Flocken bewegen u. einkurven
			for (int i = 0; i < flakeX.length / 2; ++i) {
				flakeX[i] += speed * direction
						+ (SkiJumpCanvas.cosTable[iteration % 128] / 60);
				flakeY[i] += 4;
				if (flakeX[i] < 0)
					flakeX[i] += SkiSpringen.screenWidth;
				if (flakeY[i] < 0)
					flakeY[i] += SkiSpringen.screenHeight;
				flakeX[i] %= SkiSpringen.screenWidth;
				flakeY[i] %= SkiSpringen.screenHeight;
			}
			for (int i = flakeX.length / 2; i < flakeX.length; ++i) {
				flakeX[i] += ((speed * direction + (SkiJumpCanvas.cosTable[iteration % 128] / 60)) / 2);
				flakeY[i] += 2;
				if (flakeX[i] < 0)
					flakeX[i] += SkiSpringen.screenWidth;
				if (flakeY[i] < 0)
					flakeY[i] += SkiSpringen.screenHeight;
				flakeX[i] %= SkiSpringen.screenWidth;
				flakeY[i] %= SkiSpringen.screenHeight;
			}
			break;

		// Regen
		case 1:
			for (int i = 0; i < flakeX.length; ++i) {
				flakeX[i] += speed * direction;
				flakeY[i] += 6;

				// Rain wraps with modulo first and then corrects negatives, so each coordinate
				// stays within 0..size-1.
				flakeX[i] %= SkiSpringen.screenWidth;
				flakeY[i] %= SkiSpringen.screenHeight;

				if (flakeX[i] < 0)
					flakeX[i] += SkiSpringen.screenWidth;
				if (flakeY[i] < 0)
					flakeY[i] += SkiSpringen.screenHeight;
			}
			break;

		case 2:
			break;
		}
		// Wind ändern
		if (iteration % 5 == 0) {
			// Every fifth frame there is about a 1 in 5 chance (abs % 5 equal to 4) of changing
			// speed. random.nextInt() % 2 is 0, 1 or -1, so speed rises on 0 and falls otherwise,
			// then is clamped to 0..5.
			if (Math.abs(random.nextInt()) % 5 > 3) {
				if ((random.nextInt() % 2) == 0)
					speed++;
				else
					speed--;
			}
			if (speed < 0)
				speed = 0;
			if (speed > 5)
				speed = 5;
		}
	}

	public final String getWeatherName() {
		String s = "";
		if (this.type == 1)
			s = Strings.get("Rain");
		if (this.type == 0)
			s = Strings.get("Snow");
		if (this.type == 2)
			s = Strings.get("Sunny");
		return s;
	}
}
