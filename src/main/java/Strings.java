/*
 * Reads key=value lines from the /res/language.txt resource into two parallel vectors and answers
 * lookups by key. loadLanguage must run before get finds anything, and each further call
 * appends every entry again.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class Strings
{
	private static Vector keys = new Vector();
	private static Vector values = new Vector();
	
	public static void loadLanguage()
	{
		
		boolean streamEnded = false;
		DataInputStream dataIn = null;
		try {
			String language = "/res/language.txt";
			dataIn = new DataInputStream(language.getClass().getResourceAsStream(language));
			
			while(!streamEnded)
			{
				boolean lineOpen = true;
				String line = "";
				Character previousChar = null;
				while(lineOpen)
				{
					try
					{
						// Each byte becomes one char directly, so only single-byte text decodes as
						// written.
						Character cc = new Character((char)dataIn.readUnsignedByte());
						if(previousChar == null) previousChar = cc;
						if ((cc.charValue() == '\n') || (cc.charValue() == '\r'))
						{
							// line breaks are not part of the line
						}
						else
						{
							// a backslash followed by 'n' becomes a real line break
							if(cc.charValue() == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\')
							{
								line = line.substring(0, line.length() - 1);
								line = line + "\n";
							}
							else
							{
								line = line + cc;
							}
						}
						// A line ends only at a CR followed by LF; a lone LF is dropped and the
						// same line goes on.
						if(cc.charValue() == '\n' && previousChar.charValue() == '\r') lineOpen = false;
						previousChar = cc;
					} catch(Exception e) {
						lineOpen = false;
						// End of stream or a failed read ends the outer loop, but the partial line
						// is still stored below.
						streamEnded = true;
					}
				}
				if(line != null)
				{
					line = line.trim();
					if(!line.equals(""))
					{
						String keyVal = line.substring(0, line.indexOf("="));
						keyVal = keyVal.trim();
						String dataVal = line.substring(line.indexOf("=") + 1, line.length()).trim();
						// Drops the first and last character of the value; a non-empty line
						// without '=' throws at the substring above and ends loading.
						dataVal = dataVal.substring(1, dataVal.length() - 1);
						keys.addElement(keyVal);
						values.addElement(dataVal);
					}
				}
			}
		} catch(Exception e) { System.out.println(e); }
		try { dataIn.close(); } catch(Exception e) { }
	}
	
	public static String get(String key)
	{
		int numEntries = keys.size();
		int i = 0;
		// Scans in insertion order, so a repeated key gives its first value, and an unknown key is
		// returned unchanged.
		while(i < numEntries) {
			String keyC = (String) keys.elementAt(i);
			if(keyC.equals(key))
			{
				return (String)values.elementAt(i);
			}
			i++;
		}
		return key;
	}
}
