/*
 * Starts the game's MIDlet in MicroEmulator's headless runner with file record stores, the way a
 * phone would. It plays the game by calling keyPressed and keyReleased on the canvas, and reads or
 * writes private fields by reflection through the MIDlet's class loader. Static fields are found
 * by name on SkiSpringen or on a named class. Menu and game fields are reached through the
 * menuScreen and gameScreen objects held there. Waits poll a Check every 2 ms until it holds or
 * the time limit throws an AssertionError. Only one MIDlet runs at a time, so stop must return
 * before start is called again.
 */
import java.io.File;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game's MIDlet in MicroEmulator, as the phone does, and plays it through its keys. */
public final class Phone {
	/**
	 * Key codes handed to the canvas; ONE scales whole units to the game's position, speed and
	 * height values in the jump checks below.
	 */
	public static final int ONE = 4096, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final File HOME = new File(System.getProperty("user.home"));

	public final Object midlet;

	private Phone(Object midlet) {
		this.midlet = midlet;
	}

	/** A phone whose record stores are empty. */
	public static Phone fresh(String... args) throws Exception {
		// Deleting the emulator's folder under the home directory removes its record stores, so
		// the MIDlet starts on empty ones.
		delete(new File(HOME, ".microemulator"));
		return start(args);
	}

	/** Starts the MIDlet on the record stores that are there, answers the sound prompt with Off. */
	public static Phone start(String... args) throws Exception {
		// Six given options, then the caller's args, then the MIDlet class name in the last slot:
		// args.length + 7 in all.
		String[] all = new String[args.length + 7];
		String[] given = { "--rms", "file", "--appclasspath", "target/skispringen.jar", "--propertiesjad", "target/skispringen.jad" };
		System.arraycopy(given, 0, all, 0, given.length);
		System.arraycopy(args, 0, all, given.length, args.length);
		all[all.length - 1] = "SkiSpringen";
		Headless.main(all);
		// Takes whatever MIDlet the bridge reports as current once Headless.main has returned.
		Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
		phone.key(SOFT_RIGHT);
		return phone;
	}

	/** Starts and waits for "press any key", then presses one: the main menu is up. */
	public static Phone toMenu(String... args) throws Exception {
		Phone phone = fresh(args);
		phone.passSplash();
		return phone;
	}

	public void passSplash() throws Exception {
		await("press any key", new Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(get(stat("splashScreen"), "ready"));
			}
		}, 30000);
		// Any key leaves the splash once it is ready; the menu counts as up when the splash field
		// is cleared and the menu screen reports running.
		key(FIRE);
		await("main menu", new Check() {
			public boolean ok() throws Exception {
				return stat("splashScreen") == null && Boolean.TRUE.equals(menu("running"));
			}
		}, 10000);
	}

	/** Main menu, Practice, the first ramp, ramp info, a ski: the jump is on. */
	public void startPractice(int ski) throws Exception {
		// Two DOWNs reach main menu entry 2; FIRE, FIRE, the left soft key and FIRE then walk to
		// the ski choice.
		keys(DOWN, 2);
		key(FIRE);
		key(FIRE);
		key(SOFT_LEFT);
		key(FIRE);
		// Moves from ski 1 to the wanted one: for ski 0 one LEFT, for ski 2 one RIGHT; the other
		// call gets a count of zero or less and presses nothing.
		keys(LEFT, 1 - ski);
		keys(RIGHT, ski - 1);
		set(game("weather"), "temperature", Integer.valueOf(0));
		set(game("weather"), "direction", Integer.valueOf(0));
		// The weather's temperature and direction were set to 0 just above, so each practice jump
		// starts with the same values; this FIRE picks the ski.
		key(FIRE);
		await("the jump", new Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(game("active"));
			}
		}, 5000);
	}

	/** Plays one human jump in real time with the keys: fire at the edge, balance, land. */
	public void playJump() throws Exception {
		startJump();
		await("the table edge", new Check() {
			public boolean ok() throws Exception {
				int[] hill = (int[]) game("trackLengths");
				// Holds once the jumper is closer to the end of the current hill's track than two
				// speed steps. Example: track 100, so 100 * 4096 = 409600; at position 409000 and
				// speed 300 the gap is 600, not below 600, so the wait goes on.
				return hill[gameInt("hillIndex")] * ONE - gameInt("position") < 2 * gameInt("speed");
			}
		}, 20000);
		key(FIRE);
		await("the ground", new Check() {
			public boolean ok() throws Exception {
				// On each poll, UP is pressed while the angle is positive and DOWN while it is
				// negative, steering it toward 0 until phase 2, sinking and under two units high.
				if (gameInt("angle") != 0)
					key(gameInt("angle") > 0 ? UP : DOWN);
				return gameInt("phase") == 2 && gameInt("lift") < 0 && gameInt("height") < 2 * ONE;
			}
		}, 20000);
		key(FIRE);
		awaitResult();
		key(FIRE);
	}

	/** Fire at the green light: the inrun starts. */
	public void startJump() throws Exception {
		await("the green light", new Check() {
			public boolean ok() throws Exception {
				// Phase 0 with the timer past 21 counts as the green light; only then does FIRE
				// start the inrun.
				return gameInt("phase") == 0 && gameInt("timer") > 21;
			}
		}, 10000);
		key(FIRE);
	}

	/** Waits for a jump's result: the jumper's points are booked on the next fire. */
	public void awaitResult() throws Exception {
		await("the result", new Check() {
			public boolean ok() throws Exception {
				return gameInt("phase") == 5;
			}
		}, 20000);
	}

	public void awaitState(final int state) throws Exception {
		await("menu state " + state, new Check() {
			public boolean ok() throws Exception {
				return menuState() == state;
			}
		}, 20000);
	}

	/** Ends the MIDlet and waits until the emulator has let it go, before another may start. */
	public void stop() throws Exception {
		// destroyApp is looked up on the MIDlet's own class, which comes from the emulator's class
		// loader, and invoked with true.
		midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, Boolean.TRUE);
		await("the MIDlet to end", new Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		}, 5000);
		// Half a second more after the bridge lets go, before another Headless start.
		Thread.sleep(500);
	}

	public Class<?> type(String name) throws Exception {
		// Classes must come from the MIDlet's loader: the same names loaded by the test's own
		// loader would be other classes with other static fields.
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	/** The local table as "name score" lines, read from its record store. */
	public String[] table(int table) throws Exception {
		Object data = stat("gameData");
		// loadTable refills the game data's names and scores arrays, which are then joined index
		// by index.
		call(data, "loadTable", new Class[] { int.class }, Integer.valueOf(table));
		String[] names = (String[]) get(data, "names");
		String[] scores = (String[]) get(data, "scores");
		String[] both = new String[names.length];
		for (int i = 0; i < names.length; i++)
			both[i] = names[i] + " " + scores[i];
		return both;
	}

	public Object stat(String name) throws Exception {
		// A name without a dot is a static field of SkiSpringen; "Cls.field" reads field on class
		// Cls, so "gameData" reads SkiSpringen.gameData.
		return get(type(name.indexOf('.') < 0 ? "SkiSpringen" : name.substring(0, name.indexOf('.'))), name.substring(name.indexOf('.') + 1));
	}

	public Object menu(String field) throws Exception {
		return get(stat("menuScreen"), field);
	}

	public Object game(String field) throws Exception {
		return get(stat("gameScreen"), field);
	}

	public int menuState() throws Exception {
		return ((Integer) menu("state")).intValue();
	}

	public int gameInt(String field) throws Exception {
		return ((Integer) game(field)).intValue();
	}

	public void key(int code) throws Exception {
		Object canvas = stat("mainCanvas");
		// Both calls run directly on the caller's thread, press before release, as one key stroke.
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, Integer.valueOf(code));
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, Integer.valueOf(code));
	}

	public void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++)
			key(code);
	}

	public Object call(Object target, String method, Class<?>[] types, Object... args) throws Exception {
		// A Class target means a static method, invoked with a null receiver; getDeclaredMethod
		// finds only methods declared on that exact class.
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		java.lang.reflect.Method m = c.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(target instanceof Class ? null : target, args);
	}

	public static Object get(Object target, String field) throws Exception {
		return field(target, field).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String field, Object value) throws Exception {
		field(target, field).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		// Walks up the superclasses so inherited private fields are found too; a Class target is
		// searched for its static fields.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void await(String what, Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The check runs before the deadline test, so a condition already true returns at once; a
		// timeout can overrun by one check and one 2 ms sleep.
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(2);
		}
	}

	private static void delete(File file) {
		// listFiles gives null for a missing path or a plain file, which ends the recursion;
		// children go first because a directory must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		file.delete();
	}
}
