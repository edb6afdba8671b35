/*
 * Pairs a type byte with text; value starts at zero.
 */
package game.screen;

public final class ItemTag {
	byte type;
	String text;
	int value;
	
	ItemTag(byte type, String text) {
		this.type = type;
		this.text = text;
	}
}
