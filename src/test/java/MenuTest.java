/*
 * Drives the game's menus through Phone: it presses key codes on the MIDlet's canvas and reads
 * private fields by reflection. It checks start-up, cursor movement and wrap, option toggles kept
 * across a restart, instruction pages, highscore lanes and exit. Each test makes its own Phone,
 * mostly through toMenu, which wipes the record stores first. The stop hook ends whatever MIDlet
 * is left, so the next test can start another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Start-up and the menu jobs that need no jump, played through the MIDlet's keys. */
public class MenuTest {
	private Phone phone;

	/**
	 * Runs after every test, even a failed one; the null check covers exitEndsTheMidlet, which has
	 * already ended its MIDlet and cleared the field.
	 */
	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void startShowsSoundPromptSplashThenMainMenu() throws Exception {
		phone = Phone.fresh();
		Object canvas = phone.stat("mainCanvas");
		// Phone.fresh already pressed the right soft key once, so here the prompt must be closed
		// with sound set off.
		assertFalse("the right soft key answers the prompt", ((Boolean) Phone.get(canvas, "soundMenuActive")).booleanValue());
		assertEquals(Boolean.FALSE, phone.menu("soundEnabled"));
		Object splash = phone.stat("splashScreen");
		phone.key(Phone.FIRE);
		// Identity comparison: the same splash object still sits in the static field, so the FIRE
		// pressed before loading finished was ignored.
		assertTrue("no key passes the splash before loading ends", phone.stat("splashScreen") == splash);
		phone.passSplash();
		// Once passSplash has seen the splash ready, its loaded step count must be 31.
		assertEquals(31, ((Integer) Phone.get(splash, "loadedSteps")).intValue());
		assertEquals(-10, phone.menuState());
	}

	@Test
	public void mainMenuMovesAndOpensEachEntry() throws Exception {
		phone = Phone.toMenu();
		// The state each entry's FIRE should open, in cursor order from entry 0; the last two
		// entries both lead to -11.
		int[] opened = { 21, -17, -14, -26, -12, -11, -11 };
		for (int i = 0; i < opened.length; i++) {
			phone.key(Phone.FIRE);
			assertEquals("entry " + i, opened[i], phone.menuState());
			// Writes -10 straight into the menu's state instead of backing out with keys, so every
			// entry is opened from the same state.
			Phone.set(phone.stat("menuScreen"), "state", Integer.valueOf(-10));
			phone.key(Phone.DOWN);
		}
		// The loop's seven DOWNs leave the cursor on entry 7, one more wraps it to 0, and UP from
		// 0 wraps back to 7, so the menu has eight entries.
		phone.key(Phone.DOWN);
		assertEquals("down wraps to the first entry", 0, ((Integer) phone.menu("menuCursor")).intValue());
		phone.key(Phone.UP);
		assertEquals(7, ((Integer) phone.menu("menuCursor")).intValue());
	}

	@Test
	public void optionsToggleAndAreKeptAfterRestart() throws Exception {
		phone = Phone.toMenu();
		// Four DOWNs reach entry 4, which the table above maps to state -12.
		phone.keys(Phone.DOWN, 4);
		phone.key(Phone.FIRE);
		assertEquals(-12, phone.menuState());
		// FIRE toggles the option under the cursor and DOWN moves to the next, so the three option
		// lines are each toggled once.
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals(Boolean.FALSE, phone.menu("soundOn"));
		assertEquals(Boolean.FALSE, phone.menu("showAiOn"));
		assertEquals(Boolean.FALSE, phone.menu("multiAiOn"));
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(-10, phone.menuState());
		// Unlike fresh, Phone.start keeps the record stores, so the off values after the restart
		// must come from what the first run stored.
		phone.stop();
		phone = Phone.start();
		phone.passSplash();
		assertEquals(Boolean.FALSE, phone.menu("soundOn"));
		assertEquals(Boolean.FALSE, phone.menu("showAiOn"));
		assertEquals(Boolean.FALSE, phone.menu("multiAiOn"));
	}

	@Test
	public void instructionsTurnPagesAndCreditsShowVersion() throws Exception {
		phone = Phone.toMenu();
		// Entry 5 opens the instructions; each right soft key turns a page, so pages - 1 presses
		// reach the last page with the state still -11, and one more returns to -10.
		phone.keys(Phone.DOWN, 5);
		phone.key(Phone.FIRE);
		int pages = ((Integer) phone.menu("pageCount")).intValue();
		assertTrue("pages: " + pages, pages > 1);
		phone.keys(Phone.SOFT_RIGHT, pages - 1);
		assertEquals(pages - 1, ((Integer) phone.menu("pageIndex")).intValue());
		assertEquals(-11, phone.menuState());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(-10, phone.menuState());
		// One DOWN from where the instructions left the cursor, then FIRE, opens the screen whose
		// text ends with the version line.
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertTrue((String) phone.menu("infoText"), ((String) phone.menu("infoText")).endsWith("Version 1.0.0"));
	}

	@Test
	public void localHighscoresStepThroughLanesAndOverall() throws Exception {
		phone = Phone.toMenu();
		Object data = phone.stat("gameData");
		// Table 8 gets a score and is saved before the menu opens, so the lane reached by LEFT
		// below already holds it.
		phone.call(data, "addEntry", new Class[] { String.class, int.class, int.class }, "ANNA", Integer.valueOf(950), Integer.valueOf(8));
		phone.call(data, "saveTable", new Class[] { int.class }, Integer.valueOf(8));
		phone.keys(Phone.DOWN, 3);
		phone.key(Phone.FIRE);
		// The first FIRE opens the highscore menu, the second its first entry, the local tables,
		// shown as state -13.
		phone.key(Phone.FIRE);
		assertEquals(-13, phone.menuState());
		assertEquals("Alpine", ((String[]) Phone.get(data, "names"))[0]);
		// LEFT from lane 0 wraps to lane 8, Overall, where ANNA's 950 ranks second; RIGHT wraps
		// back to lane 0.
		phone.key(Phone.LEFT);
		assertEquals("Overall", 8, ((Integer) phone.menu("highscoreLane")).intValue());
		assertEquals("ANNA", ((String[]) Phone.get(data, "names"))[1]);
		phone.key(Phone.RIGHT);
		assertEquals(0, ((Integer) phone.menu("highscoreLane")).intValue());
		assertEquals("Rick", ((String[]) Phone.get(data, "names"))[1]);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(-26, phone.menuState());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		phone = Phone.toMenu();
		final Object midlet = phone.midlet;
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		// Cleared before waiting so the stop hook does not try to end the MIDlet a second time.
		phone = null;
		Phone.await("the MIDlet to end", new Phone.Check() {
			public boolean ok() {
				return midlet != org.microemu.MIDletBridge.getCurrentMIDlet();
			}
		}, 5000);
		// The same half-second pause Phone.stop makes after the emulator lets go, before the next
		// test starts a MIDlet.
		Thread.sleep(500);
	}
}
