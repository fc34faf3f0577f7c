/*
 * Checks the highscore menu's Upload and Online views twice. One run uses HighscoreServer, started
 * as a separate java process on a free loopback port; the other uses a proxy port where nothing
 * listens. The game's HTTP follows the JVM's http.proxyHost and http.proxyPort, so setting them
 * sends its requests to that port. The stop hook ends the MIDlet, kills the server and clears both
 * properties. The helpers move the transfer cursor, run an upload until the menu returns, and copy
 * lane 1's names from the online view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

/** Highscore, Upload against the server's stand-in on a loopback port, and without a server. */
public class OnlineTest {
	private Phone phone;
	private Process server;

	@After
	public void stop() throws Exception {
		phone.stop();
		if (server != null)
			server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed so the number can be
	 * handed to the server or the proxy setting.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Picks an entry of the highscore menu: 0 local, 1 online, 2 upload. */
	private void choose(int entry) throws Exception {
		// Steps DOWN until the menu's transfer cursor reads the wanted entry, then opens it.
		while (((Integer) phone.menu("transferCursor")).intValue() != entry)
			phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
	}

	/** Highscore, Upload: waits for the transfer to end back on the highscore menu. */
	private void upload() throws Exception {
		choose(2);
		// -27 is the state while the upload runs; awaitState then polls up to 20 seconds for -26,
		// the highscore menu.
		assertEquals(-27, phone.menuState());
		phone.awaitState(-26);
	}

	/** Highscore, Online: lane 1's names. */
	private String[] online() throws Exception {
		choose(1);
		assertEquals(-13, phone.menuState());
		// Cloned so the returned names stay as they are if a later load writes into the same
		// array.
		String[] names = ((String[]) Phone.get(phone.stat("gameData"), "names")).clone();
		phone.key(Phone.SOFT_RIGHT);
		return names;
	}

	@Test
	public void uploadEntersTheBestLocalScoresAndShowsTheServersTables() throws Exception {
		int port = freePort();
		server = new ProcessBuilder("java", "stubs/server/HighscoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Reads the server's first output line, its start message, so no request is sent before it
		// listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		proxy(port);
		phone = Phone.toMenu();
		phone.keys(Phone.DOWN, 3);
		phone.key(Phone.FIRE);
		upload();
		// After the first upload only the first slot of lane 1 is filled: the local top name, cut
		// to five characters by the server.
		assertArrayEquals(new String[] { "Alpin", "", "", "", "", "", "", "", "", "" }, online());
		// Another player's entry, with a letter of byte value 255.
		new URL("http://127.0.0.1:" + port + "/highscore.asp?task=10&n2=Lou%C3%BFs&s2=900").openStream().close();
		// The request above put 900 into the server's lane index 1, which the game shows as its
		// lane 2; BERT's 1500 in local table 0 should then rank above Alpin once uploaded.
		Object data = phone.stat("gameData");
		phone.call(data, "addEntry", new Class[] { String.class, int.class, int.class }, "BERT", Integer.valueOf(1500), Integer.valueOf(0));
		phone.call(data, "saveTable", new Class[] { int.class }, Integer.valueOf(0));
		upload();
		String[] lane = online();
		assertEquals("BERT", lane[0]);
		assertEquals("Alpin", lane[1]);
		choose(1);
		// RIGHT moves the online view to lane 2, which must hold 1000 first, the other player's
		// 900 third and an empty 0 slot fourth.
		phone.key(Phone.RIGHT);
		assertEquals("lane 2", "1000", ((String[]) Phone.get(data, "scores"))[0]);
		assertEquals("read past the byte 255", "900", ((String[]) Phone.get(data, "scores"))[2]);
		assertEquals("0", ((String[]) Phone.get(data, "scores"))[3]);
	}

	@Test
	public void uploadWithoutServerKeepsTheOnlineTables() throws Exception {
		proxy(freePort());
		phone = Phone.toMenu();
		phone.keys(Phone.DOWN, 3);
		phone.key(Phone.FIRE);
		upload();
		// With nothing on the proxy port the connection ends with error code 3, the online view
		// still shows Alpine first, and the MIDlet keeps running.
		assertEquals(3, ((Integer) Phone.get(phone.menu("connection"), "errorCode")).intValue());
		assertEquals("Alpine", online()[0]);
		assertEquals(Boolean.TRUE, phone.menu("running"));
	}
}
