/*
 * Keeps one ten-entry highscore list in the names and scores arrays and copies it to and from
 * record stores named recordPrefix plus a table number. Every table shares these arrays, so each
 * loadTable overwrites them; after the constructor loads tables 0 to 17 they hold whatever loading
 * table 17 left. addEntry only changes the arrays, so saveTable must follow to keep the entry.
 */
import javax.microedition.rms.RecordStore;

public final class GameData
{
	private String recordPrefix;
	public static String storeName = "Highscore_MS";
	public String[] names;
	public String[] scores;
	public static String[] defaultNames = new String[] { "Alpine", "Rick", "Joe", "Bill", "John", "Luke", "Bruce", "Eddie", "George", "Will" };
	public static String[] defaultScores = new String[] { "1000", "900", "800", "700", "600", "500", "500", "400", "300", "200" };
	
	public GameData()
	{
		recordPrefix = "Highscore_K";
		
		names = new String[] { "Alpine", "Rick", "Joe", "Bill", "John", "Luke", "Bruce", "Eddie", "George", "Will" };
		scores = new String[] { "1000", "900", "800", "700", "600", "500", "500", "400", "300", "200" };
		
		loadTable(0);
		loadTable(1);
		loadTable(2);
		loadTable(3);
		loadTable(4);
		loadTable(5);
		loadTable(6);
		loadTable(7);
		loadTable(8);
		loadTable(9);
		loadTable(10);
		loadTable(11);
		loadTable(12);
		loadTable(13);
		loadTable(14);
		loadTable(15);
		loadTable(16);
		loadTable(17);
	}
	
	public final boolean loadTable(int tableID)
	{
		// The static storeName is rewritten on every call and holds the last table touched.
		storeName = recordPrefix + tableID;
		RecordStore recStore = null;
		try
		{
			recStore = RecordStore.openRecordStore(storeName, false);
		}
		catch (Exception e)
		{
			for (int i = 0; i < names.length; i++)
			{
				names[i] = defaultNames[i];
				scores[i] = defaultScores[i];
			}
			return false;
		}
		int numRecords = 0;
		try
		{
			numRecords = recStore.getNumRecords();
		}
		catch (Exception e)
		{
			try { recStore.closeRecordStore(); } catch (Exception e2) { }
			return false;
		}
		byte[] data = new byte[13];
		// Any record count other than ten leaves the arrays as they were and still returns true
		// after closing.
		if(numRecords == 10 )
		{
			try
			{
				for (int i = 0; i < numRecords; i++)
				{
					recStore.getRecord(i + 1, data, 0);
					names[i] = "";
					for (int k = 0; k < 8; k++)
					{
						// Bytes below 31, such as zero padding, are skipped when rebuilding the
						// name.
						if (data[k] >= 31)
						{
							names[i] = names[i] + (char)data[k];
						}
					}
					// Five single-digit bytes are joined as text, so 0,1,2,3,4 gives "01234",
					// which parses to 1234.
					scores[i] = "" + Integer.parseInt("" + data[8] + data[9] + data[10] + data[11] + data[12]);				
				}
			}
			catch (Exception e)
			{
				try { recStore.closeRecordStore(); } catch (Exception e2) { }
				return false;
			}
		}
		try
		{
			recStore.closeRecordStore();
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	
	public final boolean saveTable(int tableID)
	{
		storeName = recordPrefix + tableID;
		RecordStore recStore = null;
		try
		{
			// Deleting first means the open below normally creates an empty store, so records are
			// added; setRecord runs only if the old store survived.
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception e) {
		}
		try
		{
			recStore = RecordStore.openRecordStore(storeName, true);
		}
		catch (Exception e)
		{
			return false;
		}
		byte[][] tmpData = new byte[scores.length][13];
		for (int i = 0; i < scores.length; i++)
		{
			int tmpScore = Integer.parseInt(scores[i]);
			for (int k = 0; k < names[i].length(); k++)
			{
				// Only the low byte of each char is kept, and name bytes 8 to 12 are overwritten
				// by the digits below, so eight characters survive.
				tmpData[i][k] = (byte) names[i].charAt(k);
			}
			// Splits the score into five decimal digits, e.g. 1234 becomes 0,1,2,3,4; this holds
			// for 0 to 99999.
			tmpData[i][8] = (byte) (tmpScore / 10000);
			tmpScore %= 10000;
			tmpData[i][9] = (byte) (tmpScore / 1000);
			tmpScore %= 1000;
			tmpData[i][10] = (byte) (tmpScore / 100);
			tmpScore %= 100;
			tmpData[i][11] = (byte) (tmpScore / 10);
			tmpScore %= 10;
			tmpData[i][12] = (byte) (tmpScore);
		}
		
		int numRecords = 0;
		try
		{
			numRecords = recStore.getNumRecords();
		}
		catch (Exception e)
		{
			try { recStore.closeRecordStore(); } catch (Exception e2) { }
			return false;
		}
		
		if(numRecords != 0)
		{
			try
			{
				for (int i = 0; i < tmpData.length; i++)
				{
					recStore.setRecord(i + 1, tmpData[i], 0, tmpData[i].length);
				}
			}
			catch (Exception e)
			{
				try { recStore.closeRecordStore(); } catch (Exception e2) { }
				return false;
			}
		}
		else
		{
			try
			{
				for (int i = 0; i < tmpData.length; i++)
				{
					recStore.addRecord(tmpData[i], 0, tmpData[i].length);
				}
			}
			catch (Exception e)
			{
				try { recStore.closeRecordStore(); } catch (Exception e2) { }
				return false;
			}
		}
		try
		{
			recStore.closeRecordStore();
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public final boolean isHighscore(int score, int tableID ) {
		loadTable( tableID );
		// Compares against the lowest, last entry; a tie counts as a highscore.
		return score >= Integer.parseInt( scores[ scores.length - 1 ] );
	}

	public final void addEntry( String name, int score, int tableID ) {
		loadTable( tableID );
		// The new entry replaces the lowest one, then an exchange sort orders both arrays by
		// score, highest first; adding 650 to the defaults drops 200 and puts 650 after 700.
		scores[ scores.length - 1 ] = "" + score;
		names[ scores.length - 1 ] = "" + name;
		for ( int i = 0; i < scores.length; i++ ) {
			for ( int j = i + 1; j < scores.length; j++ ) {
				if ( Integer.parseInt( scores[ i ] ) < Integer.parseInt( scores[ j ] ) ) {
					String tmp = scores[ i ]; scores[ i ] = scores[ j ]; scores[ j ] = tmp;
					tmp = names[ i ]; names[ i ] = names[ j ]; names[ j ] = tmp;
				}
			}
		}
	}
}
