/*
 * Plays whole competitions through the keys of a started phone and checks what the menu, the game
 * screen and the settings store hold afterwards: a won and a lost career hill, a saved career
 * continued after a restart, ramp choice by name, and points summed over two ramps in multiplayer.
 * Jumps are not scored by how they are flown, because scoreJump overwrites the game screen's
 * result before it is booked. Each test can therefore predict rankings and table entries exactly.
 * Each test starts its own phone, and the @After method stops it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Careers, Continue, multiplayer and the local highscores they fill, played through the keys. */
public class CompetitionTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Waits for the jumper's result and books the given points for it. */
	private void scoreJump(int points) throws Exception {
		phone.startJump();
		phone.awaitResult();
		// The override only counts once the jump has reached its result. Fire then makes the game
		// screen add jumpPoints to the jumper's competition points and hand on, so the number
		// given here is what gets booked, ranked and offered to the tables.
		Phone.set(phone.stat("gameScreen"), "jumpPoints", Integer.valueOf(points));
		phone.key(Phone.FIRE);
	}

	/** Moves from the first letter to the confirm key and confirms each name as it is. */
	private void confirmEmptyNames(int players) throws Exception {
		for (int i = 0; i < players; i++) {
			phone.key(Phone.LEFT);
			phone.key(Phone.UP);
			phone.key(Phone.FIRE);
		}
	}

	private Object settings(String key) throws Exception {
		Class<?> store = phone.type("SettingsStore");
		// Only SaveGameName is stored as a string; every other key asked for here is read with
		// getInt, so its value comes back boxed as an Integer.
		String method = key.equals("SaveGameName") ? "getString" : "getInt";
		return phone.call(store, method, new Class[] { String.class }, key);
	}

	@Test
	public void wonHillUnlocksTheNextSavesAndEntersTheLaneTable() throws Exception {
		phone = Phone.toMenu();
		phone.keys(Phone.DOWN, 4);
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.key(Phone.SOFT_RIGHT);
		// With AI jumps not shown, the game loop steps each computer jump to its result in one
		// pass, so the rest of the round follows right after the human jump.
		assertEquals("Show AI off", Boolean.FALSE, phone.menu("showAiOn"));
		phone.keys(Phone.UP, 4);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		assertEquals(-15, phone.menuState());
		phone.keys(Phone.FIRE, 6);
		assertEquals("five letters at most", "AAAAA", ((String[]) phone.menu("playerNames"))[0]);
		assertArrayEquals("then the cursor jumps to confirm", new int[] { 6, 4 }, (int[]) phone.menu("letterCursor"));
		// From confirm, one step left and fire, then right back to confirm and fire, leaves four
		// letters, as the next assertions show.
		phone.key(Phone.LEFT);
		phone.key(Phone.FIRE);
		phone.key(Phone.RIGHT);
		phone.key(Phone.FIRE);
		assertEquals(-16, phone.menuState());
		String[] players = (String[]) phone.menu("playerNames");
		assertEquals("AAAA", players[0]);
		// Ten names: the player first, and the last one is the computer jumper AI9.
		assertEquals(10, players.length);
		assertEquals("AI9", players[9]);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		scoreJump(5000);
		// State -20 is what the game screen sets when no further chosen ramp follows the current
		// one.
		phone.awaitState(-20);
		assertEquals("AAAA", ((String[]) phone.menu("names"))[0]);
		assertEquals(5000, ((int[]) phone.menu("scores"))[0]);
		// Hill 0's lane table gets the human jump because the field has more than one player.
		assertEquals("AAAA 5000", phone.table(0)[0]);
		phone.key(Phone.FIRE);
		assertEquals("won", -22, phone.menuState());
		phone.key(Phone.FIRE);
		assertEquals(-16, phone.menuState());
		// Winning moves the career to hill 1, and the settings store records the unlock, the saved
		// hill, the name and the score so far.
		assertEquals(1, phone.gameInt("hillIndex"));
		assertEquals(Integer.valueOf(1), settings("LockPoint"));
		assertEquals(Integer.valueOf(1), settings("SaveGame"));
		assertEquals("AAAA", settings("SaveGameName"));
		assertEquals(Integer.valueOf(5000), settings("SaveGameScore"));
	}

	@Test
	public void lostHillEndsTheCareerIntoOverall() throws Exception {
		phone = Phone.toMenu();
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		confirmEmptyNames(1);
		assertEquals("an empty name", "Joe1", ((String[]) phone.menu("playerNames"))[0]);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		scoreJump(300);
		// Waits until the second jumper, a computer, is in flight (phase 2), which shows AI jumps
		// are stepped on screen while showAiOn is set. Turning it off afterwards lets the
		// remaining jumps run through at once.
		Phone.await("AI1 seen in the air", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.gameInt("jumper") == 1 && phone.gameInt("phase") == 2;
			}
		}, 20000);
		Phone.set(phone.stat("menuScreen"), "showAiOn", Boolean.FALSE);
		phone.awaitState(-20);
		// Joe1's 300 points are not ranked first, so another jumper scored more and the hill
		// counts as lost.
		assertFalse("Joe1".equals(((String[]) phone.menu("names"))[0]));
		phone.key(Phone.FIRE);
		assertEquals("lost", -23, phone.menuState());
		phone.key(Phone.FIRE);
		phone.awaitState(-10);
		assertEquals(Boolean.TRUE, phone.menu("menuActive"));
		// Restarting shows that Overall, table 8, was saved and reloaded. The game screen offers
		// the career total there when player 0 is beaten in a field with a computer jumper.
		phone.stop();
		phone = Phone.start();
		phone.passSplash();
		assertTrue(java.util.Arrays.asList(phone.table(8)).contains("Joe1 300"));
	}

	@Test
	public void savedGameWarnsOnNewGameAndContinuesToTheLastHillAfterRestart() throws Exception {
		phone = Phone.fresh();
		Class<?> store = phone.type("SettingsStore");
		Class<?>[] keyAndInt = { String.class, int.class };
		// A saved career at hill 7 with 2500 points and the name ANNA is written and saved before
		// the restart that reads it.
		phone.call(store, "putInt", keyAndInt, "SaveGame", Integer.valueOf(7));
		phone.call(store, "putInt", keyAndInt, "SaveGameScore", Integer.valueOf(2500));
		phone.call(store, "putString", new Class[] { String.class, String.class }, "SaveGameName", "ANNA");
		phone.call(store, "saveSettings", new Class[0]);
		phone.stop();
		phone = Phone.start();
		phone.passSplash();
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		assertEquals("the warning", Boolean.TRUE, phone.menu("confirmOpen"));
		phone.key(Phone.FIRE);
		// Backing out of the warning leaves the saved hill untouched, as the next assertion
		// checks.
		assertEquals("Back", Boolean.FALSE, phone.menu("confirmOpen"));
		assertEquals(Integer.valueOf(7), settings("SaveGame"));
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.FIRE);
		assertEquals(-16, phone.menuState());
		// Continuing brings back hill 7 and the saved name.
		assertEquals(7, phone.gameInt("hillIndex"));
		assertEquals("ANNA", ((String[]) phone.menu("playerNames"))[0]);
		phone.key(Phone.FIRE);
		Phone.set(phone.stat("menuScreen"), "showAiOn", Boolean.FALSE);
		phone.key(Phone.FIRE);
		scoreJump(5000);
		phone.awaitState(-20);
		phone.key(Phone.FIRE);
		// Hill 7 is the last one, so a won round ends the career as completed instead of moving
		// on.
		assertEquals("the game completed", -24, phone.menuState());
		Thread.sleep(200);
		phone.key(Phone.FIRE);
		phone.awaitState(-10);
		// 7500 is the saved 2500 plus this jump's 5000: the career total carries over the restart
		// and, at the last hill, is offered to Overall.
		assertTrue("the total goes on into Overall", java.util.Arrays.asList(phone.table(8)).contains("ANNA 7500"));
	}

	@Test
	public void pizzaChoosesLockedRampsOthersCannot() throws Exception {
		phone = Phone.toMenu();
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		assertEquals("Multi AI fills the field", 10, ((String[]) phone.menu("playerNames")).length);
		assertEquals(Boolean.TRUE, ((boolean[]) phone.menu("isAi"))[2]);
		phone.key(Phone.RIGHT);
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.FIRE);
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		phone.keys(Phone.RIGHT, 3);
		phone.keys(Phone.DOWN, 2);
		phone.keys(Phone.FIRE, 2);
		phone.keys(Phone.LEFT, 4);
		phone.keys(Phone.UP, 3);
		phone.keys(Phone.FIRE, 3);
		assertEquals("PIZZA", ((String[]) phone.menu("playerNames"))[0]);
		confirmEmptyNames(1);
		assertEquals(-18, phone.menuState());
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.FIRE);
		// With PIZZA as the name, ramp 2 can be chosen although it is locked.
		assertEquals("a locked ramp", Boolean.TRUE, ((boolean[]) phone.menu("rampChosen"))[2]);
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		// Two default names instead: the same keys now leave ramp 2 unchosen.
		confirmEmptyNames(2);
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.FIRE);
		assertEquals(Boolean.FALSE, ((boolean[]) phone.menu("rampChosen"))[2]);
		// With no ramp chosen, the start key leaves the ramp screen on -18.
		phone.key(Phone.SOFT_LEFT);
		assertEquals("no ramp, no start", -18, phone.menuState());
	}

	@Test
	public void multiplayerKeepsPointsOverTheChosenRamps() throws Exception {
		phone = Phone.toMenu();
		// LockPoint 1 unlocks the second ramp, so ramps 0 and 1 can both be chosen.
		phone.call(phone.type("SettingsStore"), "putInt", new Class[] { String.class, int.class }, "LockPoint", Integer.valueOf(1));
		phone.keys(Phone.DOWN, 4);
		phone.key(Phone.FIRE);
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.FIRE);
		phone.key(Phone.SOFT_RIGHT);
		phone.keys(Phone.UP, 3);
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		confirmEmptyNames(2);
		assertArrayEquals(new String[] { "Joe1", "Joe2" }, (String[]) phone.menu("playerNames"));
		phone.key(Phone.FIRE);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.key(Phone.SOFT_LEFT);
		assertEquals(-16, phone.menuState());
		// Joe1 gets 1000 + 500 = 1500 and Joe2 900 + 1000 = 1900, so Joe2 ranks first although
		// Joe1 won the first round.
		int[][] jumps = { { 1000, 900 }, { 500, 1000 } };
		for (int round = 0; round < 2; round++) {
			assertEquals(round, phone.gameInt("hillIndex"));
			phone.keys(Phone.FIRE, 3);
			scoreJump(jumps[round][0]);
			scoreJump(jumps[round][1]);
			// After the first ramp another chosen ramp follows, so the state is -19; after the
			// second none is left and it is -20.
			phone.awaitState(round == 0 ? -19 : -20);
			phone.key(Phone.FIRE);
		}
		assertArrayEquals(new String[] { "Joe2", "Joe1" }, (String[]) phone.menu("names"));
		assertArrayEquals(new int[] { 1900, 1500 }, (int[]) phone.menu("scores"));
		// The game screen clears the competition points when the last chosen ramp ends.
		assertArrayEquals("points start again", new int[2], (int[]) phone.game("points"));
		phone.awaitState(-10);
		assertEquals(Boolean.TRUE, phone.menu("menuActive"));
	}
}
