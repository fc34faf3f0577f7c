/*
 * Sets up the application and drives its screens in a fixed order. The constructor loads strings
 * and settings, and writes and saves defaults when no store could be read. It then builds the
 * sound manager, main canvas, splash and menu, and starts a thread. That thread loads sounds and
 * loops forever through the splash (first pass only), the menu and a game session. Static fields
 * give the other classes shared access to these objects, the screen size and the key code tables.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SkiSpringen extends MIDlet implements Runnable, CommandListener {
	public static SkiSpringen instance = null;
	public static int screenWidth = 0;
	public static int centerX = 0;
	public static int screenHeight = 0;
	public static int centerY = 0;
	public static GameData gameData = new GameData();
	//displays
	public static SplashCanvas splashScreen; 
	public static MenuScreen menuScreen;
	public static SkiJumpCanvas gameScreen;
	public static SoundManager sound; 
	private Thread loopThread;
	public static MainCanvas mainCanvas;
	/**
	 * Linear search, used with the tables below so that each action accepts both a digit key and a
	 * negative device key code.
	 */
	public static boolean containsKey(int key, int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				return true;
			}
		}
		return false;
	}
	public static int[] leftKeys = { '4', -3 };
	public static int[] rightKeys = { '6', -4 };

	public static int[] upKeys = { '2', -1 };
	public static int[] downKeys = { '8', -2 };

	public static int[] fireKeys = { '5', -5 };

	public static int[] softLeftKeys = { -6 };
	public static int[] softRightKeys = { -7 };

	public final void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	public final void pauseApp() {
		// Sends the soft-right code so that an open tutorial is closed before pausing.
		if (gameScreen != null && gameScreen.tutorialActive)
			gameScreen.keyPressed(softRightKeys[0]);
		mainCanvas.paused = true;
		notifyPaused();
	}

	public SkiSpringen() {
		instance = this;
		Strings.loadLanguage();
		if (!SettingsStore.loadSettings()) {
			SettingsStore.putInt("sound", 0);
			SettingsStore.putInt("vibra", 0);
			SettingsStore.putInt("skip", 0);
			SettingsStore.putInt("multi", 0);
			SettingsStore.putInt("LockPoint", 0);
			// -1 marks the save slot as empty, while the other flags default to 0.
			SettingsStore.putInt("SaveGame", -1);
			SettingsStore.putString("SaveGameName", "");
			SettingsStore.putInt("SaveGameScore", 0);
			SettingsStore.saveSettings();
		}
		sound = new SoundManager();
		
		mainCanvas = new MainCanvas();
		splashScreen = new SplashCanvas();
		mainCanvas.repaint();

		menuScreen = new MenuScreen();
		loopThread = new Thread(this);
		loopThread.start();
	}

	public final void startApp() {
		mainCanvas.paused = false;
		Display.getDisplay(this).setCurrent(mainCanvas);
	}

	public final void run() {
		sound.loadSfx();
		sound.loadMusic();
		System.gc();
		while(true) {

				// The game canvas and its palettes are created once, on the first pass.
				if (gameScreen == null) {
					Resources.loadPalettes();
					gameScreen = new SkiJumpCanvas();
				}
				System.gc();
				// splashScreen is nulled after its first run, so the splash shows only once.
				if (splashScreen != null) {
					splashScreen.runLoop();
					splashScreen.releaseImages();
					splashScreen = null;
					System.gc();
				}
				menuScreen.run();
				System.gc();
				System.gc();
				Display.getDisplay(this).setCurrent(mainCanvas);
				gameScreen.runLoop();
				System.gc();
		}
	}

	public final void commandAction(Command c, Displayable d) {
	}
}
