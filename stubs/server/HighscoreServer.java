/*
 * Stand-in for the game's online highscore server, which can't be had: it keeps a ten-entry table
 * for each of the 9 lanes in memory, enters every uploaded nN/sN pair into lane N in score order,
 * and answers highscore.asp?task=10 with its tables as the game reads them: ten "name,score," pairs
 * a lane, names cut to five characters, empty slots ",0,". The game reaches it through the JVM's
 * proxy setting. Start: java stubs/server/HighscoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public final class HighscoreServer {
	private static final String[][] names = new String[9][10];
	private static final int[][] scores = new int[9][10];

	public static void main(String[] args) throws Exception {
		for (int lane = 0; lane < 9; lane++)
			java.util.Arrays.fill(names[lane], "");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/highscore.asp", HighscoreServer::answer);
		server.start();
		System.out.println("highscore stand-in on port " + args[0]);
	}

	private static synchronized void answer(HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String[] names = new String[10], scores = new String[10];
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 2 || !(pair.charAt(0) == 'n' || pair.charAt(0) == 's'))
				continue;
			try {
				int lane = Integer.parseInt(pair.substring(1, eq));
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				(pair.charAt(0) == 'n' ? names : scores)[lane] = value;
			} catch (RuntimeException e) {
			}
		}
		if (query != null && query.contains("task=10"))
			for (int lane = 1; lane <= 9; lane++)
				if (names[lane] != null && scores[lane] != null && scores[lane].matches("\\d{1,5}"))
					enter(lane - 1, names[lane], Integer.parseInt(scores[lane]));
		StringBuilder body = new StringBuilder();
		for (int lane = 0; lane < 9; lane++)
			for (int rank = 0; rank < 10; rank++) {
				String name = HighscoreServer.names[lane][rank];
				body.append(name.length() > 5 ? name.substring(0, 5) : name).append(',').append(HighscoreServer.scores[lane][rank]).append(',');
			}
		byte[] bytes = body.toString().getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Puts the entry in its place by score; the last entry drops out. */
	private static void enter(int lane, String name, int score) {
		int at = 9;
		while (at > 0 && scores[lane][at - 1] < score) {
			names[lane][at] = names[lane][at - 1];
			scores[lane][at] = scores[lane][at - 1];
			at--;
		}
		if (scores[lane][at] < score || names[lane][at].isEmpty()) {
			names[lane][at] = name;
			scores[lane][at] = score;
		}
	}
}
