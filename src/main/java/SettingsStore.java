/*
 * Keeps a case-insensitive table of byte-array values in two parallel Vectors and persists it in a
 * MIDP record store. loadSettings fills the table from alternating key and value records, and the
 * put methods add or replace entries in memory. Nothing reaches the record store until
 * saveSettings writes the table back. Integers are stored as four big-endian bytes followed by a
 * fifth check byte.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
	private static String storeName;

	/**
	 * Parallel to values: index i of keys names index i of values, and every key is stored
	 * lowercase.
	 */
	private static Vector keys;

	private static Vector values;

	static {
		storeName = "RMS.76503";
		keys = new Vector();
		values = new Vector();
	}

	private static boolean storeExists() {
		// Checking the list first stops loadSettings from creating an empty store, since
		// openRecordStore is called with create set to true.
		String[] storesList = RecordStore.listRecordStores();
		if (storesList == null) {
			return false;
		}
		for (int index = 0; index < storesList.length; ++index) {
			if (storeName.equals(storesList[index])) {
				return true;
			}
		}
		return false;
	}

	public static boolean loadSettings() {
		if (!storeExists()) {
			return false;
		}
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			int recordCount = store.getNumRecords();

			// Record ids start at 1, so pair i sits in record 2i+1 (key) and 2i+2 (value); an odd
			// trailing record is ignored.
			for (int index = 0; index < recordCount >> 1; ++index) {
				String keyName = new String(store.getRecord((index << 1)
						+ 0 + 1));
				byte[] storedValue = store.getRecord((index << 1)
						+ 1 + 1);
				// An empty record, such as an empty SaveGameName, reads back as null.
				putBytes(keyName, storedValue != null ? storedValue : new byte[0]);
			}
			store.closeRecordStore();
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public static void saveSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			int existingCount = store.getNumRecords();

			// Existing pairs are overwritten in place with setRecord, then entries beyond them are
			// appended with addRecord, keeping the key/value alternation that loadSettings
			// expects.
			for (int index = 0; index < (existingCount / 2); ++index) {
				byte[] keyData = ((String) keys.elementAt(index))
						.getBytes();
				byte[] valueData = (byte[]) values.elementAt(index);
				store.setRecord((index * 2) + 0 + 1, keyData, 0,
						keyData.length);
				store.setRecord((index * 2) + 1 + 1, valueData, 0,
						valueData.length);
			}

			for (int index = 0; index < keys.size() - existingCount / 2; ++index) {
				byte[] keyData = ((String) keys.elementAt(index + existingCount / 2))
						.getBytes();
				byte[] valueData = (byte[]) values.elementAt(index + existingCount / 2);
				store.addRecord(keyData, 0, keyData.length);
				store.addRecord(valueData, 0, valueData.length);
			}
			store.closeRecordStore();

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * The key is lowercased to match the form putBytes stores, so "Sound" and "sound" find the
	 * same entry; null means absent.
	 */
	private static byte[] findEntry(String lookupKey) {
		String normalizedKey = lookupKey.toLowerCase();
		for (int index = 0; index < keys.size(); ++index) {
			String currentKey = (String) keys.elementAt(index);
			if (currentKey.equals(normalizedKey)) {
				return (byte[]) values.elementAt(index);
			}
		}
		return null;
	}

	public static String getString(String lookupKey) {
		byte[] storedBytes = findEntry(lookupKey);
		if (storedBytes != null) {
			return new String(storedBytes);
		} else {
			return null;
		}
	}

	public static int getInt(String lookupKey) {
		byte[] byteArray = findEntry(lookupKey);
		if (byteArray != null) {
			// Only the first four bytes are read, each turned back into 0..255; the fifth byte
			// from putInt is not examined. For -1 all four are 255, and the shifted sum overflows
			// back to -1. A missing key gives 0.
			int byteVal1 = byteArray[0]<0 ? byteArray[0]+256 : byteArray[0];
			int byteVal2 = byteArray[1]<0 ? byteArray[1]+256 : byteArray[1];
			int byteVal3 = byteArray[2]<0 ? byteArray[2]+256 : byteArray[2];
			int byteVal4 = byteArray[3]<0 ? byteArray[3]+256 : byteArray[3];
			return (byteVal1 << 24) + (byteVal2 << 16) + (byteVal3 << 8) + (byteVal4 << 0);
		} else {
			return 0;
		}
	}

	public static void putString(String key, String value) {
		putBytes(key, value.getBytes());
	} 

	public static void putInt(String key, int value) {
		int byte1 = (value >> 24) & 0xFF;
		int byte2 = (value >> 16) & 0xFF;
		int byte3 = (value >> 8) & 0xFF;
		int byte4 = (value >> 0) & 0xFF;
		
		// Check byte is 126 minus the low nibbles of the four bytes, kept to 8 bits. For 300 the
		// bytes are 0, 0, 1, 44, the nibbles sum to 13, and the check byte is 113.
		int baseSum = 15+64+32+15;
		int checksumVal = baseSum - (byte1 & 0xF)
				- (byte2 & 0xF)
				- (byte3 & 0xF)
				- (byte4 & 0xF);

		checksumVal &= 0xFF;

		byte[] dataBytes = {
				(byte) byte1,
				(byte) byte2,
				(byte) byte3,
				(byte) byte4,
				(byte) checksumVal
		};
		putBytes(key, dataBytes);
	}

	private static void putBytes(String targetKey, byte[] targetValue) {
		String key = targetKey.toLowerCase();
		for (int index = 0; index < keys.size(); ++index) {
			String storedKey = (String) keys.elementAt(index);
			if (storedKey.equals(key)) {
				// Replacing in place keeps the key's position, so it keeps the same record slots
				// on the next save.
				values.setElementAt(targetValue, index);
				return;
			}
		}
		keys.addElement(key);
		values.addElement(targetValue);
	}
}
