package app.text;

import app.GameCanvas;

import javax.microedition.lcdui.Graphics;

// A menu item showing wrapped text.
final class TextItem
extends MenuItem
{
	/** Constructs a TextItem */
	public TextItem(Menu menu,String text)
	{
		this.menu=menu;
		// Wraps to the menu's item width, which depends on whether the menu is scrollable at that
		// moment.
		lines=GameCanvas.wrapText(text,Menu.measureWidthOf(this.menu));
	}

	public final void onLeft()
	{
	}

	public final void onRight()
	{
	}

	/**
	 Paints the item with its shade and returns the y position below it.
	 */
	public final int paint(int x,int y,int w,boolean selected,Graphics g)
	{
		int lineCount=lines.length;
		int textHeight=menu.itemHeight*lines.length;
		// Narrowed by 2 px so the box and its shadow fit the item width.
		w=w-2;

		g.setColor(0x000000);
		// A black shadow 3 px down and right of the item; getHeight adds 4 px for it.
		g.fillRect(x+3,y+3,w,textHeight);

		if(disabled)
		{
			g.setColor(0x333333);
			g.fillRect(x,y,w,textHeight);
			g.setColor(0x666666);
		}
		else if(selected)
		{
			g.setColor(0x666666);
			g.fillRect(x,y,w,textHeight);
			g.setColor(0xFFFFFF);
		}
		else
		{
			g.setColor(0x333333);
			g.fillRect(x,y,w,textHeight);
			g.setColor(0xFFFFFF);
		}

		for(int i=0; i<lineCount; i++)
		{
			g.drawString(lines[i],x+1,y+1,Graphics.LEFT|Graphics.TOP);
			y+=menu.itemHeight;
		}

		return(y+4);
	}

	/**
	 Calculate item height including shade.
	 */
	public final int getHeight()
	{
		return(menu.itemHeight*lines.length+4);
	}

	private String[] lines;
	private final Menu menu;
}
