/*
 * Checks the jump rules by calling the game screen's step method directly, with weather, skis and
 * key presses set by reflection, plus one practice jump played through the menu. All tests share
 * one phone and game screen, made once before the class, and jump resets the screen with
 * startAttempt each time. Distances and points are in tenths and are compared between runs that
 * change one input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A practice jump through the menu, then the rules of the jump, stepped on the game screen. */
public class JumpTest {
	/**
	 * FREE, an angle outside -4 to 4, tells jump to leave the body angle to the wind.
	 */
	private static final int ONE = 4096, FREE = 99;
	private static Phone phone;
	private static Object game;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.toMenu();
		game = phone.stat("gameScreen");
	}

	@AfterClass
	public static void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void practiceJumpShowsItsScoreThenTheMainMenu() throws Exception {
		String[] before = phone.table(0);
		// Music players that count their stops; the splash has released the first.
		final int[] stops = new int[4];
		Class<?> player = phone.type("javax.microedition.media.Player");
		Object[] music = (Object[]) Phone.get(phone.stat("sound"), "musicPlayers");
		for (int i = 1; i < music.length; i++) {
			final int n = i;
			// Each call on a proxy returns null, and each stop call is counted under that player's
			// index.
			music[i] = Proxy.newProxyInstance(player.getClassLoader(), new Class[] { player }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("stop"))
						stops[n]++;
					return null;
				}
			});
		}
		phone.startPractice(0);
		assertTrue("the menu's music stops for the jump", stops[1] > 0 && stops[2] > 0 && stops[3] > 0);
		phone.playJump();
		phone.awaitState(-20);
		int points = ((Integer) Phone.get(game, "jumpPoints")).intValue();
		// A well timed practice jump must score over 1000 tenths of points.
		assertTrue("points " + points, points > 1000);
		assertEquals(points, ((int[]) phone.menu("scores"))[0]);
		// A one-player field is never offered to the tables, so table 0 must be unchanged.
		assertArrayEquals("a practice jump is no highscore entry", before, phone.table(0));
		phone.key(Phone.FIRE);
		Phone.await("the main menu", new Phone.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(phone.menu("running")) && phone.menuState() == -10;
			}
		}, 5000);
	}

	/**
	 * Steps one jump of a single player: fire when the edge is closer than fireAt, hold the body
	 * at holdAngle, land at landAt (or not at all when negative); gives distance, points and fall.
	 */
	private int[] jump(int ski, int temperature, int wind, int fireAt, int holdAngle, int landAt) throws Exception {
		Object menu = phone.stat("menuScreen");
		// One human jumper on hill 3: inrun 75 m, K point 90 m. startAttempt with both flags makes
		// new weather and resets to jumper 0, whose temperature and wind direction are overridden
		// next.
		Phone.set(menu, "isAi", new boolean[] { false });
		Phone.set(menu, "playerNames", new String[] { "TEST" });
		Phone.set(menu, "playerSkis", new int[] { ski });
		Phone.set(game, "hillIndex", Integer.valueOf(3));
		phone.call(game, "startAttempt", new Class[] { boolean.class, boolean.class }, Boolean.TRUE, Boolean.TRUE);
		Object weather = Phone.get(game, "weather");
		Phone.set(weather, "temperature", Integer.valueOf(temperature));
		Phone.set(weather, "direction", Integer.valueOf(wind));
		// Holds hill 3's inrun length, 75 × 4096 = 307200, where the distance left to the table
		// edge reaches zero.
		int kPoint = ((int[]) Phone.get(game, "trackLengths"))[3] * ONE;
		while (phone.gameInt("phase") != 5) {
			Phone.set(weather, "speed", Integer.valueOf(5));
			int phase = phone.gameInt("phase");
			// The same choices as the computer jumper: fire after the start light, within fireAt
			// of the edge, and on the way down below landAt.
			boolean fire = phase == 0 && phone.gameInt("timer") > 20 || phase == 1 && kPoint - phone.gameInt("position") <= fireAt
					|| phase == 2 && landAt >= 0 && phone.gameInt("lift") < 0 && phone.gameInt("height") <= landAt;
			Phone.set(game, "fire", Boolean.valueOf(fire));
			// The angle is pinned before each step. With direction 0 the wind adds no push, so it
			// stays as set up to touchdown.
			if (phase == 2 && holdAngle != FREE)
				Phone.set(game, "angle", Integer.valueOf(holdAngle));
			phone.call(game, "step", new Class[0]);
		}
		// distance rounds to half metres and counts tenths: 90.3 m is 181 half metres, stored as
		// 905.
		return new int[] { phone.gameInt("distance"), phone.gameInt("jumpPoints"), ((Boolean) Phone.get(game, "fell")).booleanValue() ? 1 : 0 };
	}

	@Test
	public void takeOffTimingSetsTheDistance() throws Exception {
		// Within 1 m of the edge the take-off rating is at least 100 - 4096 × 100 / 49152 = 92.
		// From 8 m it can drop to 34, and fire only at or past the edge rates 0.
		int[] edge = jump(0, 0, 0, ONE, 0, ONE);
		int[] early = jump(0, 0, 0, 8 * ONE, 0, ONE);
		int[] missed = jump(0, 0, 0, 0, 0, ONE);
		assertTrue(edge[0] > early[0] + 100);
		assertTrue("fire after the edge is no take-off", edge[0] > missed[0] + 100);
	}

	@Test
	public void lateOrCrookedLandingFalls() throws Exception {
		int[] good = jump(0, 0, 0, ONE, 0, ONE);
		// landAt -1 never presses fire in flight, so landing stays false and touchdown is a fall.
		// Angle 3 falls as well; angle 2 does not.
		int[] late = jump(0, 0, 0, ONE, 0, -1);
		int[] crooked = jump(0, 0, 0, ONE, 3, ONE);
		int[] leaning = jump(0, 0, 0, ONE, 2, ONE);
		assertEquals(0, good[2]);
		assertEquals(1, late[2]);
		assertEquals(1, crooked[2]);
		assertEquals(0, leaning[2]);
	}

	@Test
	public void theSkiThatFitsTheTemperatureGoesFurthest() throws Exception {
		// At -10 degrees ski 1 fits. On hill 3 accel is 3200 / 75 = 42, and skis 0 and 2 are each
		// one class off and lose 42 / 8 = 5, hence equal distances. At -20 degrees ski 2 fits and
		// matches ski 1 at -10.
		int[] fits = jump(1, -10, 0, ONE, 0, ONE);
		int[] warm = jump(0, -10, 0, ONE, 0, ONE);
		int[] cold = jump(2, -10, 0, ONE, 0, ONE);
		int[] frost = jump(2, -20, 0, ONE, 0, ONE);
		assertTrue(fits[0] > warm[0]);
		assertEquals(warm[0], cold[0]);
		assertEquals(fits[0], frost[0]);
	}

	@Test
	public void headWindCarriesAndTailWindPushes() throws Exception {
		// The sinking factor 32 + direction × speed is smallest for a head wind (direction -1), so
		// that jump sinks slowest.
		int[] head = jump(0, 0, -1, ONE, 0, ONE);
		int[] calm = jump(0, 0, 0, ONE, 0, ONE);
		int[] tail = jump(0, 0, 1, ONE, 0, ONE);
		assertTrue(head[0] > calm[0]);
		assertTrue(calm[0] > tail[0]);
		// With FREE the angle is not held, and a tail wind adds to windPush each step until it
		// reaches 24 and tips the angle forward by one.
		jump(0, 0, 1, ONE, FREE, ONE);
		assertTrue("the tail wind tips the body forward", phone.gameInt("angle") > 0);
	}

	@Test
	public void pointsCountTheDistanceAgainstTheKPoint() throws Exception {
		// Hill 3's K point in tenths of metres: 90 m gives 900.
		int k = ((int[]) Phone.get(game, "landingLengths"))[3] * 10;
		int[] calm = jump(0, 0, 0, ONE, 1, ONE);
		// Angle 1 costs 30 style points, and the landing height costs up to 30 more, in proportion
		// to the height below 3 m at which fire was pressed.
		int style = 570 - 30 - phone.gameInt("landHeight") * 30 / (3 * ONE);
		assertEquals(600 + (calm[0] - k) * 2 + style, calm[1]);
		assertEquals("half metres", 0, calm[0] % 5);
		// Angle 0 with no landing: style is 570 - 0 - 300 = 270, whatever the height.
		int[] fall = jump(0, 0, 0, ONE, 0, -1);
		assertEquals("a fall leaves 27 style points", 600 + (fall[0] - k) * 2 + 270, fall[1]);
	}
}
