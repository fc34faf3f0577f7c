/*
 * Drives a running phone through the in-game menu, the tutorial and MIDlet pause and resume. It
 * checks menu state numbers, cursors and whether the game loop runs. The game screen's active flag
 * and the menu's running flag tell which of the two is in front. The inrun position tells whether
 * jumps are being stepped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The in-game menu, the tutorial, and pausing the MIDlet, played through the keys. */
public class InGameMenuTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	private void awaitBack(final boolean running) throws Exception {
		Phone.await(running ? "the menu" : "the game", new Phone.Check() {
			public boolean ok() throws Exception {
				// Both flags must have switched. For the menu, running is set and the game loop
				// has left, which clears active; for the game, the reverse.
				return Boolean.valueOf(running).equals(phone.menu("running")) && !Boolean.valueOf(running).equals(phone.game("active"));
			}
		}, 10000);
	}

	private void awaitMoving(final boolean moving) throws Exception {
		final int from = phone.gameInt("position");
		// 300 ms covers six of the game loop's 50 ms steps, so an unpaused inrun must have moved
		// by then. While the in-game menu is open the loop is paused and runs no step.
		Thread.sleep(300);
		assertEquals(moving, phone.gameInt("position") != from);
	}

	@Test
	public void inGameMenuStopsReturnsOptionsInstructionsAndExits() throws Exception {
		phone = Phone.toMenu();
		phone.startPractice(0);
		phone.startJump();
		awaitMoving(true);
		// The soft right key opens the in-game menu and pauses the jump until the menu closes.
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(Boolean.TRUE, phone.game("menuOpen"));
		assertEquals(-10, phone.menuState());
		awaitMoving(false);
		// The top entry returns to the jump; the loop unpauses once the menu is closed and the
		// game started again.
		while (((Integer) phone.menu("menuCursor")).intValue() != 0)
			phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		awaitMoving(true);
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals("options", -12, phone.menuState());
		phone.key(Phone.UP);
		// In a practice jump the options include Multi AI, so one up gives index 2; in the
		// tutorial the same key gives 1.
		assertEquals("with Multi AI", 2, ((Integer) phone.menu("optionCursor")).intValue());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(-10, phone.menuState());
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals("instructions", -11, phone.menuState());
		// One soft right press per page leads from the instructions back to the in-game menu.
		phone.keys(Phone.SOFT_RIGHT, ((Integer) phone.menu("pageCount")).intValue());
		assertEquals(-10, phone.menuState());
		assertEquals(Boolean.TRUE, phone.game("menuOpen"));
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals("the question", Boolean.TRUE, phone.menu("confirmOpen"));
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals("No", Boolean.FALSE, phone.menu("confirmOpen"));
		assertEquals(Boolean.TRUE, phone.game("menuOpen"));
		// Reopens the question; up selects Yes, which leaves the game for the main menu.
		phone.key(Phone.FIRE);
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		awaitBack(true);
		assertEquals("Yes: the main menu", -10, phone.menuState());
		assertEquals(Boolean.TRUE, phone.menu("menuActive"));
	}

	@Test
	public void tutorialIsOneJumpWithoutPointsThenTheSinglePlayerMenu() throws Exception {
		phone = Phone.toMenu();
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		// The tutorial reaches the game loop paused, which the loop takes as tutorial mode.
		awaitBack(false);
		assertEquals(Boolean.TRUE, phone.game("tutorialActive"));
		assertEquals(0, phone.gameInt("hillIndex"));
		phone.playJump();
		awaitBack(true);
		// State 21 is what the game screen sets after a tutorial jump instead of booking it.
		assertEquals(21, phone.menuState());
		Object data = phone.stat("gameData");
		phone.call(data, "loadTable", new Class[] { int.class }, Integer.valueOf(0));
		// Lane table 0 keeps its stored first entry and the menu has no ranking, because the
		// tutorial branch returns before any points are added.
		assertEquals("no points kept", "Alpine", ((String[]) Phone.get(data, "names"))[0]);
		assertEquals("no rankings", null, phone.menu("names"));
	}

	@Test
	public void pausingTheTutorialOpensTheMenuAndStopsTheSplash() throws Exception {
		phone = Phone.fresh();
		// Before the loader thread has made the game screen.
		phone.midlet.getClass().getMethod("pauseApp").invoke(phone.midlet);
		phone.midlet.getClass().getMethod("startApp").invoke(phone.midlet);
		Phone.await("the loading screen", new Phone.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(Phone.get(phone.stat("splashScreen"), "running"));
			}
		}, 10000);
		Object splash = phone.stat("splashScreen");
		// pauseApp stops the splash from ticking: its tick stays the same over 300 ms, and only
		// startApp makes it advance again.
		phone.midlet.getClass().getMethod("pauseApp").invoke(phone.midlet);
		int tick = ((Integer) Phone.get(splash, "tick")).intValue();
		Thread.sleep(300);
		assertEquals(tick, ((Integer) Phone.get(splash, "tick")).intValue());
		phone.midlet.getClass().getMethod("startApp").invoke(phone.midlet);
		Thread.sleep(300);
		assertTrue(((Integer) Phone.get(splash, "tick")).intValue() > tick);
		phone.passSplash();
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		awaitBack(false);
		// Pausing and resuming during the tutorial leaves the in-game menu open on state -10.
		phone.midlet.getClass().getMethod("pauseApp").invoke(phone.midlet);
		phone.midlet.getClass().getMethod("startApp").invoke(phone.midlet);
		assertEquals(Boolean.TRUE, phone.game("menuOpen"));
		assertEquals(-10, phone.menuState());
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.key(Phone.UP);
		// Index 1 after one up: the tutorial's options lack the Multi AI row found at index 2
		// during practice.
		assertEquals("no Multi AI in the tutorial", 1, ((Integer) phone.menu("optionCursor")).intValue());
	}
}
