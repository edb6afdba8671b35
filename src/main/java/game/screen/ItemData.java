/*
 * Reads item records from the /item.dat resource into a static table keyed by item id, and serves
 * them by id. loadAll must run before getById or count can find anything. It builds each ItemData
 * from one shared stream, so the constructor's read order must match the file layout exactly. Each
 * constructor ends by rewriting the description: it appends a level line when a level is required,
 * then replaces '%'-delimited codes with the item's stat values.
 */
package game.screen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemData {
	public short itemId;
	String name;
	private String description;
	short price;
	private byte requiredLevel;
	byte kind;
	private short attackBonus;
	short rangeBonus;
	private short hpBonus;
	private short mpBonus;
	short energyBonus;
	byte damageReduction;
	short critBonus;
	public short minDamage;
	public short maxDamage;
	private static Hashtable items = new Hashtable();
	
	private ItemData(DataInputStream inputStream) throws IOException {
		// Record layout; values without a field are read and skipped.
		this.itemId = inputStream.readShort();
		this.name = inputStream.readUTF();
		this.kind = inputStream.readByte();
		inputStream.readByte();
		this.price = inputStream.readShort();
		inputStream.readByte();
		this.requiredLevel = inputStream.readByte();
		this.description = inputStream.readUTF();
		this.minDamage = inputStream.readShort();
		this.maxDamage = inputStream.readShort();
		this.hpBonus = inputStream.readShort();
		this.energyBonus = inputStream.readShort();
		this.mpBonus = inputStream.readShort();
		// Stored in the file as a short but kept as a byte, so only the low 8 bits survive: 300
		// becomes 44.
		this.damageReduction = (byte) inputStream.readShort();
		this.critBonus = inputStream.readShort();
		this.rangeBonus = inputStream.readShort();
		inputStream.readShort();
		this.attackBonus = inputStream.readShort();
		inputStream.readShort();
		inputStream.readByte();
		inputStream.readByte();
		inputStream.readByte();
		inputStream.readShort();
		inputStream.readShort();
		// The level line is appended before formatDescription runs, so it falls in a literal part
		// only when the description holds an even number of '%' characters.
		if (this.requiredLevel != 0) {
			this.description = new StringBuffer().append(this.description).append("\n\u8981\u6c42\u7b49\u7ea7:").append(this.requiredLevel).append("\u7ea7").toString();
		}

		this.formatDescription();
	}
	
	// Splits the description on '%'; every odd part is a code that is replaced by a stat value.
	private void formatDescription() {
		char marker = 37;
		Vector parts = new Vector();

		String remaining = this.description;
		// A trailing '%' leaves an empty remainder and ends the loop without adding an empty part;
		// an empty description yields no parts and an empty result.
		while (remaining.length() > 0) {
			int idx = remaining.indexOf(marker);
			if (idx == -1) {
				parts.addElement(remaining);
				break;
			}
			parts.addElement(remaining.substring(0, idx));
			remaining = remaining.substring(idx + 1);
		}

		String[] tokens = new String[parts.size()];
		for (int i = 0; i < tokens.length; ++i) {
			tokens[i] = (String) parts.elementAt(i);
		}

		String resolved = "";

		for (int s = 0; s < tokens.length; ++s) {
			if (s % 2 != 0) {
				// Odd parts must be decimal codes: an empty or non-numeric part makes parseInt
				// throw, which ends loadAll's loop. Unlisted codes add nothing. Example: "Dmg
				// %8%-%9%" with damage 5 to 12 gives "Dmg 5-12".
				switch (Integer.parseInt(tokens[s])) {
					case 8:
						if (this.minDamage == 9999) {
							resolved = new StringBuffer().append(resolved).append("\u5168\u90e8").toString();
						} else {
							resolved = new StringBuffer().append(resolved).append(this.minDamage).toString();
						}
						break;
					case 9:
						if (this.maxDamage == 9999) {
							resolved = new StringBuffer().append(resolved).append("\u5168\u90e8").toString();
						} else {
							resolved = new StringBuffer().append(resolved).append(this.maxDamage).toString();
						}
						break;
					case 10:
						resolved = new StringBuffer().append(resolved).append(this.hpBonus).toString();
						break;
					case 11:
						resolved = new StringBuffer().append(resolved).append(this.energyBonus).toString();
						break;
					case 12:
						resolved = new StringBuffer().append(resolved).append(this.mpBonus).toString();
						break;
					case 13:
						resolved = new StringBuffer().append(resolved).append(this.damageReduction).toString();
						break;
					case 15:
						resolved = new StringBuffer().append(resolved).append(this.rangeBonus).toString();
						break;
					case 17:
						resolved = new StringBuffer().append(resolved).append(this.attackBonus).toString();
						break;
					// Prints five times attackBonus, so a bonus of 4 shows as 20.
					case 117:
						resolved = new StringBuffer().append(resolved).append(this.attackBonus * 5).toString();
				}
			} else {
				resolved = new StringBuffer().append(resolved).append(tokens[s]).toString();
			}
		}

		this.description = resolved;
	}
	
	/**
	 * Kind 0 gives 0 when minDamage is non-zero and 1 when it is zero, kind 10 gives 3, and every
	 * other kind gives 2.
	 */
	final byte getKind() {
		switch (this.kind) {
			case 0:
				if (this.minDamage != 0) {
					return 0;
				} else {
					return 1;
				}
			case 10:
				return 3;
			default:
				return 2;
		}
	}
	
	final boolean canEquip(Unit unit) {
		boolean allowed = false;

		if (unit.level >= this.requiredLevel) {
			allowed = true;
		}

		return allowed;
	}
	
	final short getMinDamage() {
		return this.minDamage;
	}
	
	final short getMaxDamage() {
		return this.maxDamage;
	}
	
	final short getHpBonus() {
		return this.hpBonus;
	}
	
	/**
	 * Adds mpBonus to twice rangeBonus, narrowed to short: mpBonus 3 and rangeBonus 5 give 13.
	 */
	final short getRangeValue() {
		return (short) (this.mpBonus + (this.rangeBonus << 1));
	}
	
	final short getPrice() {
		return this.attackBonus;
	}
	
	final String getDescription() {
		return this.description;
	}
	
	public static void loadAll() {
		DataInputStream inputStream = new DataInputStream("".getClass().getResourceAsStream("/item.dat"));

		try {
			// Records with id 0 are still parsed, which keeps the stream aligned for the next
			// record, but they are not stored.
			short count = inputStream.readShort();

			for (int i = 0; i < count; ++i) {
				ItemData item;
				if ((item = new ItemData(inputStream)).itemId != 0) {
					items.put(new Short(item.itemId), item);
				}
			}

			inputStream.close();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The id is narrowed to short before lookup; null comes back when no record has that id.
	 */
	public static ItemData getById(int id) {
		return (ItemData) items.get(new Short((short) id));
	}
	
	public static int count() {
		return items.size();
	}
}
