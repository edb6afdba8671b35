package app.text;

import javax.microedition.lcdui.Graphics;

/**
 Base class for the items shown in a Menu.
 */
public abstract class MenuItem
{
	/**
	 * Called by Menu when left (4) or right (8) is pressed while this item is selected.
	 */
	public abstract void onLeft();
	public abstract void onRight();

	/**
	 Paints the item and returns the y position below it.
	 */
	public abstract int paint(int x,int y,int w,boolean select,Graphics g);

	/**
	 Calculate item height including shade.
	 */
	public abstract int getHeight();

	// Disabled items are skipped when moving the selection.
	public boolean disabled=false;
}
