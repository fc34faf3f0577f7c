/*
 * Tests the game's storage and text rules by calling its private methods inside one MIDlet that
 * every test shares. It is started on empty stores before the class and ended after, so a test may
 * see stores an earlier test wrote. Settings go through SettingsStore's static methods. They are
 * read back from the raw record store and by reloading into emptied key and value vectors.
 * Highscore tables are checked for rank order and record bytes. The Strings table is checked
 * against every key the sources look up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The record stores' layouts and the language file's parsing, on the running MIDlet's classes. */
public class RulesTest {
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.fresh();
	}

	@AfterClass
	public static void stop() throws Exception {
		phone.stop();
	}

	private Object settings(String method, Class<?>[] types, Object... args) throws Exception {
		// SettingsStore's methods are static, so the class itself is passed as the target.
		return phone.call(phone.type("SettingsStore"), method, types, args);
	}

	@Test
	public void settingsAreStoredAsKeyAndValueRecords() throws Exception {
		Class<?>[] keyAndInt = { String.class, int.class };
		settings("putInt", keyAndInt, "LockPoint", Integer.valueOf(0x01020304));
		settings("saveSettings", new Class[0]);
		RecordStore store = RecordStore.openRecordStore("RMS.76503", false);
		int records = store.getNumRecords();
		// Records come in key and value pairs from record 1: keys at odd ids, each value in the
		// next record, and the key found as "lockpoint" although it was put as "LockPoint".
		int at = 1;
		while (!"lockpoint".equals(new String(store.getRecord(at))))
			at += 2;
		assertArrayEquals("four bytes and a check", new byte[] { 1, 2, 3, 4, 116 }, store.getRecord(at + 1));
		store.closeRecordStore();
		// Putting an existing key in another letter case replaces its value, so saving again must
		// leave the record count as it was.
		settings("putInt", keyAndInt, "lockpoint", Integer.valueOf(-2));
		settings("saveSettings", new Class[0]);
		store = RecordStore.openRecordStore("RMS.76503", false);
		assertEquals("saving again rewrites the records", records, store.getNumRecords());
		store.closeRecordStore();
		settings("putInt", keyAndInt, "Added", Integer.valueOf(7));
		settings("saveSettings", new Class[0]);
		// With the static vectors emptied, the getInt calls below can only see what loadSettings
		// read back from the records.
		Phone.set(phone.type("SettingsStore"), "keys", new java.util.Vector());
		Phone.set(phone.type("SettingsStore"), "values", new java.util.Vector());
		assertEquals(Boolean.TRUE, settings("loadSettings", new Class[0]));
		// Lookups ignore letter case, and a key that is absent gives 0.
		assertEquals(Integer.valueOf(-2), settings("getInt", new Class[] { String.class }, "LOCKPOINT"));
		assertEquals("a key added to the records", Integer.valueOf(7), settings("getInt", new Class[] { String.class }, "added"));
		assertEquals(Integer.valueOf(0), settings("getInt", new Class[] { String.class }, "unknown"));
		settings("putInt", keyAndInt, "Added", Integer.valueOf(8));
		settings("saveSettings", new Class[0]);
		Phone.set(phone.type("SettingsStore"), "keys", new java.util.Vector());
		Phone.set(phone.type("SettingsStore"), "values", new java.util.Vector());
		settings("loadSettings", new Class[0]);
		assertEquals("saved again past the empty SaveGameName", Integer.valueOf(8), settings("getInt", new Class[] { String.class }, "added"));
	}

	@Test
	public void highscoresKeepTheirOrderAndByteLayout() throws Exception {
		Object data = phone.stat("gameData");
		Class<?>[] entry = { String.class, int.class, int.class };
		Class<?>[] table = { int.class };
		// For table 5 a score of 200 passes and 199 does not, so the table's lowest score must be
		// 200.
		assertEquals("a tie is enough", Boolean.TRUE, phone.call(data, "isHighscore", new Class[] { int.class, int.class }, Integer.valueOf(200), Integer.valueOf(5)));
		assertEquals(Boolean.FALSE, phone.call(data, "isHighscore", new Class[] { int.class, int.class }, Integer.valueOf(199), Integer.valueOf(5)));
		phone.call(data, "addEntry", entry, "ANNA", Integer.valueOf(650), Integer.valueOf(5));
		phone.call(data, "saveTable", table, Integer.valueOf(5));
		RecordStore store = RecordStore.openRecordStore("Highscore_K5", false);
		// One record per rank: ANNA's 650 becomes record 5 and John moves down to record 6. Each
		// record is ten name bytes, zero-padded, followed by three more bytes.
		assertEquals(10, store.getNumRecords());
		assertArrayEquals(new byte[] { 'A', 'N', 'N', 'A', 0, 0, 0, 0, 0, 0, 6, 5, 0 }, store.getRecord(5));
		assertArrayEquals(new byte[] { 'J', 'o', 'h', 'n', 0, 0, 0, 0, 0, 0, 6, 0, 0 }, store.getRecord(6));
		store.closeRecordStore();
		// Loading table 0 first replaces the arrays, so the table 5 values read next come from its
		// records and not from what addEntry left.
		phone.call(data, "loadTable", table, Integer.valueOf(0));
		phone.call(data, "loadTable", table, Integer.valueOf(5));
		String[] names = (String[]) Phone.get(data, "names");
		String[] scores = (String[]) Phone.get(data, "scores");
		assertEquals("ANNA", names[4]);
		assertEquals("650", scores[4]);
		// The 300 that ranked ninth is pushed to tenth by the insert, and the former last entry is
		// gone.
		assertEquals("the lowest drops out", "300", scores[9]);
	}

	@Test
	public void languageFileHasEveryKeyInDrawableText() throws Exception {
		Class<?> strings = phone.type("Strings");
		String about = (String) phone.call(strings, "get", new Class[] { String.class }, "About");
		assertTrue("\\n breaks the line", about.indexOf('\n') > 0);
		assertFalse("quotes are dropped", about.startsWith("\""));
		assertEquals("unknown keys come back", "NoSuchKey", phone.call(strings, "get", new Class[] { String.class }, "NoSuchKey"));
		// Keys listed by hand, added to those the pattern below collects from the sources.
		StringBuffer keys = new StringBuffer("Lane1 Lane8 City1 City8 SKI_NAME_0 SKI_NAME_2 SKI_DESC_0 SKI_DESC_2");
		File[] sources = new File("src/main/java").listFiles();
		for (int i = 0; i < sources.length; i++) {
			byte[] text = new byte[(int) sources[i].length()];
			FileInputStream in = new FileInputStream(sources[i]);
			in.read(text);
			in.close();
			// Collects each literal key passed to Strings.get and each quoted TUT_ name; only the
			// group of the branch that matched is set. Reading as ISO-8859-1 turns each byte into
			// one character.
			Matcher m = Pattern.compile("Strings\\.get\\(\"(\\w+)\"\\)|\"(TUT_\\w+)\"").matcher(new String(text, "ISO-8859-1"));
			while (m.find())
				keys.append(' ').append(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String[] all = keys.toString().split(" ");
		java.util.Vector known = (java.util.Vector) Phone.get(strings, "keys");
		for (int i = 0; i < all.length; i++) {
			String value = (String) phone.call(strings, "get", new Class[] { String.class }, all[i]);
			// The vector check is needed because get hands an unknown key back unchanged, which
			// would otherwise look like a text.
			assertTrue("no text for " + all[i], known.contains(all[i]));
			String upper = value.toUpperCase();
			// Each upper-cased character must be a line break, lie between space and backquote, or
			// be one of the three characters in the string; lower-case letters pass because they
			// are upper-cased first.
			for (int c = 0; c < upper.length(); c++)
				assertTrue(all[i] + " has " + upper.charAt(c), upper.charAt(c) == '\n' || upper.charAt(c) >= ' ' && upper.charAt(c) <= '`'
						|| "\u00c4\u00d6\u00dc".indexOf(upper.charAt(c)) >= 0);
		}
	}
}
