package app.storage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Maps table names to arrays of strings read from a resource file.
 */
public class StringTable {

  private Hashtable stringTable;

	public StringTable(String file) throws IOException {
    stringTable = new Hashtable();
		readEntries(new DataInputStream(getClass().getResourceAsStream(file)));
	}
	private void readEntries(DataInputStream dataInput) throws IOException {
		// The entry count is a signed byte, so a stored count above 127 reads as negative and no
		// entries load.
		byte entryCount = dataInput.readByte();
		for(int i = 0 ; i < entryCount; i++) {
			String key = dataInput.readUTF();
			// The value count is also a signed byte; a negative count throws
			// NegativeArraySizeException.
			String[] values =new String[dataInput.readByte()];
			for(int c = 0; c < values.length; c++) {
				values[c] = dataInput.readUTF();
			}
stringTable.put(key, values);
		}
		dataInput.close();
	}
	public final String getString(final String tableName, final int index) {
		// Throws NullPointerException for an unknown table name.
		return ((String[])stringTable.get(tableName))[index];
	}
	public final String[] getStrings(final String tableName) {
		return (String[])stringTable.get(tableName);
	}


  public StringTable() {
}
/**
* This utility method replaces all occurrences of substring "from" in String "in
* " with substring "to", ignoring case.
*
* @param in The String object to be processed;
* @param from The substring to be replaced;
* @param to The substring to replace "from" in "in";
* @param casesensitive Unused; the search always ignores case;
* @return Processed String.
*/
  public static String replaceIgnoreCase(String in, String from,
    String to, boolean casesensitive) {
    String text = in;
    String out = "";
    if (text == null || from == null || to == null)
    {
      return in;
    }
    int index = -1;
    // Both sides are lowercased, so the casesensitive flag has no effect.
    from = from.toLowerCase();
    index = text.toLowerCase().indexOf(from);
    while (index != -1) {
      out += text.substring(0, index) + to;
      text = text.substring(index+from.length());
      index = text.toLowerCase().indexOf(from);
    }
    out += text;
    return out;
  }
  /**
   * Integer square root by bit pairs, starting at 2^62; e.g. isqrt(17) = 4.
   */
  public static long isqrt(final long value) {
long remaining = value;
  long result;
	long cursor;

  result = 0;
  cursor = 1;
  cursor <<= 62;

  while (cursor > 0) {
    if (remaining >= result + cursor) {
      remaining -= result + cursor;
      result = (result >> 1) + cursor;
    }
    else {
      result >>= 1;
    }
    cursor >>= 2;
  }
  return result;
}
/**
 * Turns a signed byte value into 0..255; e.g. -1 gives 255.
 */
public static int toUnsigned(final int s) {
		if(s<0) {
			return (s + 256);
		}
		else {
			return s;
		}
	}
}
