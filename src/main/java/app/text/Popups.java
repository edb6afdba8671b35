package app.text;

import app.GameCanvas;

public final class Popups
{
	/** Show a modal popup menu with given items.
	 *  @param header The header of the menu
	 *  @param items The text items of the menu
	 *  @return The index of selected item. -1 if cancel selected. */
	public static int showList(String header, String[] items)
	{
		// Starts a quarter of the way down, half the screen high and full width; fitToContent then
		// shrinks and centers it when every item fits.
		Menu menu=new Menu(0,GameCanvas.canvas.getHeight()>>2,GameCanvas.canvas.getWidth(),GameCanvas.canvas.getHeight()>>1,(byte)0);
		menu.setAnchor((byte)0,(byte)-1);
		menu.setHeader(header);
		menu.addTextItems(items);
		menu.fitToContent(true);
		return Menu.run(menu);
	}

	/**
	 * Values passed as pos to showPanel; any other value leaves dialog null, so the next line
	 * throws.
	 */
	public static byte POS_TOP=0x0;
	public static byte POS_MIDDLE=0x1;
	private static byte POS_BOTTOM=0x2;
	public static byte POS_FULL=0x3;

	/**
	 Show a modal panel.
	 @param text The text to display.
	 @param ok The ok anchor, -1 if the panel cannot be confirmed.
	 @param cancel The cancel anchor, -1 if the panel cannot be cancelled.
	 @param pos The position of the panel on the screen.
	 @return 1 if confirmed, -1 if cancelled.
	 */
	public static int showPanel(String text,byte ok,byte cancel,byte pos)
	{
		Dialog dialog=null;
		if(pos==POS_TOP)
		{
			// The top, middle and bottom panels are four font heights tall and full width.
			int h=GameCanvas.fontHeight<<2;
			dialog=new Dialog(0,0,GameCanvas.canvas.getWidth(),h);
		}
		else if(pos==POS_MIDDLE)
		{
			int h=GameCanvas.fontHeight<<2;
			dialog=new Dialog(0,(GameCanvas.canvas.getHeight()-h)>>1,GameCanvas.canvas.getWidth(),h);
		}
		else if(pos==POS_BOTTOM)
		{
			int h=GameCanvas.fontHeight<<2;
			dialog=new Dialog(0,GameCanvas.canvas.getHeight()-h,GameCanvas.canvas.getWidth(),h);
		}
		else if(pos==POS_FULL)
		{
			dialog=new Dialog(0,0,GameCanvas.canvas.getWidth(),GameCanvas.canvas.getHeight());
		}

		dialog.style=1;
		dialog.setText(text);
		dialog.setAnchor(ok,cancel);

		GameCanvas.canvas.pushScreen(dialog);

		// Runs until confirm (32 or 16) or cancel (64); a -1 anchor disables that exit. If both
		// are -1 the loop never returns.
		for(;;)
		{
			int k=GameCanvas.canvas.readKey();
			if(ok!=-1 && (k==32 || k==16))
			{
				GameCanvas.canvas.popScreen();
				return(1);
			}

			if(cancel!=-1 && k==64)
			{
				GameCanvas.canvas.popScreen();
				return(-1);
			}

			// Each frame also runs the dialog's scroll animation via flushGraphics; the 33 ms
			// sleep gives about 30 frames a second.
			dialog.handleKey(k); // handle scrolling
			GameCanvas.canvas.flushGraphics();
			try { Thread.sleep(33L); }
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
