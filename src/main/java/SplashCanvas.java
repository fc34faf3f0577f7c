/*
 * Shows a logo, then a loading screen with an animated indicator, then a blinking prompt, and
 * waits for a key. runLoop advances the game's weather from tick 50 and repaints the shared main
 * canvas every 65 ms. paint counts ticks, starts title music at tick 15, and picks what to draw
 * from the tick and the elapsed time. Once all resource steps are loaded, more than 6 s have
 * passed and tick exceeds 50, paint sets ready, and a key press then ends runLoop. releaseImages
 * afterwards drops the images and the title music player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class SplashCanvas extends GameCanvas {
	public boolean running;

	private int tick;

	public boolean ready = false;

	public Image logo;

	public Image topImage;

	public Image bottomLeftImage;

	public Image bottomRightImage;

	public Image[] loadingFrames = new Image[3];

	/**
	 * Sum of the resource name list lengths from index 1 on; compared with loadedSteps, which
	 * other code advances.
	 */
	private int totalSteps = 0;

	public int loadedSteps = 0;

	private long startTime;

	public SplashCanvas() {
		super(false);
		this.setFullScreenMode(true);

		for (int i = 1; i < Resources.resourceNames.length; i++) {
			totalSteps += Resources.resourceNames[i].length;
		}

		try {
			logo = Image.createImage("/res/In-Fusio_Logo.png");

			topImage = Image.createImage("/res/load_top.png");

			bottomLeftImage = Image.createImage("/res/loadleft_bot.png");

			bottomRightImage = Image.createImage("/res/loadright_bot.png");

			loadingFrames[0] = Image.createImage("/res/load01.png");
			loadingFrames[1] = Image.createImage("/res/load02.png");
			loadingFrames[2] = Image.createImage("/res/load03.png");

		} catch (Exception e) {
		}

		startTime = System.currentTimeMillis();
	}

	public final void paint(Graphics g) {
		// Ticks stop while paused, so tick-based timings pause too; elapsed time keeps running.
		if(!SkiSpringen.mainCanvas.paused)
			tick++;
		
		long elapsed = System.currentTimeMillis() - startTime;

		if (tick == 15) {
			SkiSpringen.sound.playMusic(0);
		}

		// The logo stays until both 3 s have passed and 15 ticks have been painted.
		if ((elapsed >= 3000) && (tick >= 15)) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, SkiSpringen.screenWidth,
					SkiSpringen.screenHeight);

			if (topImage != null && bottomLeftImage != null
					&& bottomRightImage != null) {
				g.drawImage(topImage, 0, 0, 0);

				g.drawImage(bottomLeftImage, 0, 74, 0);
				g.drawImage(bottomRightImage, 72, 74, 0);

			}

			if ((loadingFrames[0] != null) && (loadingFrames[1] != null)
					&& (loadingFrames[2] != null)) {
				if (!ready)
					g.drawImage(loadingFrames[tick % 3],
							SkiSpringen.screenWidth - 16,
							SkiSpringen.screenHeight - 16, 0);
			}
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, SkiSpringen.screenWidth,
					SkiSpringen.screenHeight);
			if (logo != null) {
				g.drawImage(logo, SkiSpringen.centerX - logo.getWidth() / 2,
						SkiSpringen.centerY - logo.getHeight() / 2, 0);
			}
		}
		if (totalSteps == loadedSteps && elapsed > 6000 && tick>50) {
			// Shows the prompt for 5 ticks out of every 10, making it blink.
			if (tick% 10 <5)
				SkiSpringen.menuScreen
					.drawText(
							g,
							Strings.get("AnyKey"),
							SkiSpringen.screenWidth
									/ 2
									- SkiSpringen.menuScreen
											.textWidth(Strings.get("AnyKey")) / 2,
							SkiSpringen.screenHeight - 8);
			ready = true;
		}
	}

	public final void runLoop() {
		tick = 0;
		running = true;
		while (running) {
			try {
				if(tick>=50){
					SkiSpringen.gameScreen.weather.type=0;
					SkiSpringen.gameScreen.weather.update(tick);
				}	
				Thread.sleep(65);
			} catch (Exception e) {
			}
			SkiSpringen.mainCanvas.repaint();
		}
	}

	public final void keyPressed(int key) {
		if (ready)
			running = false;
	}

	public final void releaseImages() {
		logo = null;
		topImage = null;
		bottomLeftImage = null;
		bottomRightImage = null;
		loadingFrames[0] = null;
		loadingFrames[1] = null;
		loadingFrames[2] = null;
		try {
			SkiSpringen.sound.musicPlayers[0].stop();
			// Busy-waits until the player leaves STARTED before freeing it.
			while (SkiSpringen.sound.musicPlayers[0].getState() == Player.STARTED)
				;
			SkiSpringen.sound.musicPlayers[0].deallocate();
			SkiSpringen.sound.musicPlayers[0].close();
			SkiSpringen.sound.musicPlayers[0] = null;
		} catch (Exception e) {
		}
		System.gc();
	}
}
