package app.text;

import app.GameCanvas;
import app.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 A scrollable list of MenuItems with an optional header.
 Use run() to show the menu modally.
 */
public final class Menu
extends Widget
{
	// Create a menu object.
	public Menu(int x,int y,int width,int height,byte style)
	{
		this.style=style;

		setSize(width,height);
		setPosition(x,y);
	}

	// Add an array of MenuItem'S in the menu.
	public final void addItems(MenuItem[] items)
	{
		int itemCount=items.length;
		for(int i=0; i<itemCount; i++)
		{
			this.items.addElement(items[i]);
		}
	}

	public final void addTextItems(String[] items)
	{
		int itemCount=items.length;
		for(int i=0; i<itemCount; i++)
		{
			TextItem ti=new TextItem(this,items[i]);
			this.items.addElement(ti);
		}
	}

	public final void addTextItem(String item)
	{
		TextItem ti=new TextItem(this,item);
		this.items.addElement(ti);
	}

	// Add an item in the menu.
	public final void addItem(MenuItem item)
	{
		items.addElement(item);
	}

	// Add an optional integer value for the item.
	public final void addValue(int value)
	{
		if(values==null)
		{
			values=new Vector();
		}
		values.addElement(new Integer(value));
	}

	// Set the menu item at the given index.
	public final void setItem(int index,MenuItem item)
	{
		items.setElementAt(item,index);
	}

	// Removes the menu item at the given index.
	public final void removeItem(int index)
	{
		// Values are kept index-aligned with items, so they are removed together; the selection
		// and the first visible row are pulled back into range.
		items.removeElementAt(index);
		if(values!=null)
		{
			values.removeElementAt(index);
		}
		if(selected>=items.size())
		{
			selected=items.size()-1;
		}
		if(top>selected)
		{
			top--;
		}
	}

	// Disable a menu item
	public final void setItemDisabled(int index,boolean disable)
	{
		((MenuItem)items.elementAt(index)).disabled=disable;
	}

	// Clear all items from the menu but does not free layout settings.
	public final void clear()
	{
		items.removeAllElements();
		values=null;
	}

	// Set the header for this menu.
	public final void setHeader(String header)
	{
		if(header!=null)
		{
			this.header=GameCanvas.wrapText(header,width-6);
		}
	}

	// Returns the pixel width of the text for each menu item.
	private int measureWidth()
	{
		if(scrollable)
		{
			// leave room for the scroll bar
			return(width-6-6-2-2-1);
		}
		else
		{
			return(width-6-2-2);
		}
	}

	/**
	 Initialize this widget.
	 */
	public final void init()
	{
	}

	/**
	 After each key press should call this method with associated key code.
	 */
	public final void handleKey(int key)
	{
		if(checkRepeat(key))
		{
			return;
		}

		int size=items.size();
		if(size==0)
		{
			return;
		}

		if(key==1)
		{
			// Steps at most size times, so if every item is disabled the loop stops instead of
			// spinning.
			for(int i=0; i<items.size(); i++)
			{
				// show the previous menu item
				selected--;
				if(selected<top)
				{
					top--;
				}
				if(selected<0)
				{
					// if the user is on the top and presses up
					// set the selected item to be the last
					selected=items.size()-1;
					// Wrapping to the last item puts it at the bottom of the view; before the
					// first paint visibleCount is -1, which makes top equal to size+1.
					top=items.size()-visibleCount;
				}

				// skip disabled items
				if(getSelectedItem().disabled)
				{
					continue;
				}

				break;
			}
		}
		else if(key==2)
		{
			// Same bounded walk as for up, skipping disabled items and wrapping to the first item.
			for(int i=0; i<items.size(); i++)
			{
				// show the next menu item
				selected++;
				// if the selected is past the last visible item
				// scroll by one
				if(selected>=top+visibleCount)
				{
					top++;
				}
				// if the user is at the last item and he presses the down
				// arrow then select the first item since the menu
				// must circle around
				if(selected>=items.size())
				{
					selected=0;
					top=0;
				}

				// skip disabled items
				if(getSelectedItem().disabled)
				{
					continue;
				}

				break;
			}
		}

		// pass left and right to the selected menu item
		if(key==4)
		{
			((MenuItem)items.elementAt(selected)).onLeft();
		}
		else if(key==8)
		{
			((MenuItem)items.elementAt(selected)).onRight();
		}
	}

	/**
	 Reset the selected item to the first.
	 */
	public final void reset()
	{
		selected=0;
		top=0;
	}

	// Set the selected menu option.
	public final void setSelected(int index)
	{
		selected=index;
	}

	// Get the index for the selected menu option. -1 if disabled
	public final int getSelectedIndex()
	{
		if(items.size()==0)
		{
			return(-1);
		}

		MenuItem mit=(MenuItem)items.elementAt(selected);
		if(mit.disabled)
		{
			return(-1);
		}

		return(selected);
	}

	// Return the selected item.
	public final MenuItem getSelectedItem()
	{
		return((MenuItem)items.elementAt(selected));
	}

	// Get the optional value for the selected item. -1 if disabled
	public final int getSelectedValue()
	{
		if(values==null)
		{
			return(-1);
		}
		if(getSelectedIndex()==-1)
		{
			return(-1);
		}
		// values is indexed by selected, so it needs one value per item, added in the same order.
		return(((Integer)values.elementAt(selected)).intValue());
	}

	/**
	 Get the number of items in this menu.
	 */
	public final int size()
	{
		return(items.size());
	}

	public final void start()
	{
	}

	/**
	 Stop and clean-up resources.
	 */
	public final void stop()
	{
	}

	public final void update()
	{
	}

	/**
	 Touches in the bottom corners act as the soft keys.
	 */
	public final boolean handlePointer(int x,int y)
	{
		// Bottom-left 60 px corner posts fire (32), bottom-right posts cancel (64), as the soft
		// keys do.
		if(x>0 && x<60 && y>height-60)
		{
			GameCanvas.canvas.pressedKey=32;
			return(true);
		}
		if(x>width-60 && x<width && y>height-60)
		{
			GameCanvas.canvas.pressedKey=64;
			return(true);
		}
		return(false);
	}

	/**
	 Painting of the menu.
	 */
	public final void paintSelf(Graphics g)
	{
		if(style==0)
		{
			// paint border
			Widget.drawFrame(posX,posY,width,height,g);
		}

		int x=posX+3+1;
		int y=posY+3+1;

		int headerHeight=0;

		// paint header (if any)
		// if header is set then shift the vertical position
		if(header!=null)
		{
			g.setColor(0xFFFFFF);

			for(int i=0; i<header.length; i++)
			{
				g.drawString(header[i],posX+(width>>1),y,Graphics.TOP|Graphics.HCENTER);
				y+=itemHeight;
				headerHeight+=itemHeight;
			}
		}

		int index=top;
		int size=items.size();

		int h=itemHeight;
		int itemWidth=measureWidth();
		visibleCount=0;

		if(size>0)
		{
			// Items are painted from top while the next one still fits, so visibleCount is only
			// known after a paint; scrolling in handleKey relies on the last frame's count.
			while(y<=posY+height-h)
			{
				MenuItem mit=(MenuItem)items.elementAt(index);
				y=mit.paint(x,y,itemWidth,selected==index,g);

				index++;
				visibleCount++;

				// we have reached the last item
				if(index>=size)
				{
					break;
				}

				// The fit test uses the next item's own height, because wrapped text items can
				// span several rows.
				h=((MenuItem)items.elementAt(index)).getHeight();
			}
		}

		// draw scroll bar
		if(scrollable && size>visibleCount)
		{
			int sbH=height-6-headerHeight;
			int sbX=posX+width-6-3-1;
			int sbY=posY+3+headerHeight;

			// scroll bar rim
			g.setColor(0x000000);
			g.fillRect(sbX,sbY,7,sbH+1);
			g.setColor(0x111111);
			g.drawRect(sbX-1,sbY-1,8,sbH+2);

			// draw the scroll bar thumb
			int thH=visibleCount*1000/size*(sbH-2)/1000;
			int minH=GameCanvas.fontHeight;
			if(thH<minH)
			{
				thH=minH;
			}
			// Thumb offset scales top over the scrollable range size-visibleCount, in thousandths
			// to stay in integers; e.g. top=5, size=20, visibleCount=10, sbH-2-thH=60 gives
			// 500*60/1000=30.
			int thY=top*1000/(size-visibleCount)*(sbH-2-thH)/1000;

			int scrollY=sbY+thY;
			int scrollBottom=scrollY+thH;

			g.setColor(0x000099);
			g.drawLine(sbX,scrollY,sbX,scrollBottom);
			g.setColor(0x0022BB);
			g.drawLine(sbX+1,scrollY,sbX+1,scrollBottom);
			g.setColor(0x0044DD);
			g.drawLine(sbX+2,scrollY,sbX+2,scrollBottom);
			g.setColor(0x0066FF);
			g.drawLine(sbX+3,scrollY,sbX+3,scrollBottom);
			g.setColor(0x0044DD);
			g.drawLine(sbX+4,scrollY,sbX+4,scrollBottom);
			g.setColor(0x0022BB);
			g.drawLine(sbX+5,scrollY,sbX+5,scrollBottom);
		}
	}

	/**
	 Checks whether all items fit into the menu. If they do, the menu
	 is no longer scrollable and, when shrink is set, it is resized to
	 its content and centered on the screen.
	 Call this after setHeader().
	 */
	public final void fitToContent(boolean shrink)
	{
		int y=posY+3+1;
		if(header!=null)
		{
			for(int i=0; i<header.length; i++)
			{
				y+=itemHeight;
			}
		}
		int startIndex=top;
		int size=items.size();
		int h=itemHeight;

		// Reads an item before checking size, so an empty menu fails here.
		while(y<=this.posY+height-h)
		{
			y+=((MenuItem)items.elementAt(startIndex)).getHeight();
			startIndex++;

			if(startIndex>=size)
			{
				scrollable=false;

				break;
			}

			h=((MenuItem)items.elementAt(startIndex)).getHeight();
		}

		if(!scrollable)
		{
			if(!shrink)
			{
				return;
			}
			// Shrinks to the measured content plus 6 px of frame and centers the menu on the
			// screen.
			setSize(width,y-posY+6);
			setPosition((GameCanvas.canvas.getWidth()-width)>>1,(GameCanvas.canvas.getHeight()-height)>>1);
		}
	}

	/**
	 Shows the menu and blocks until an item is picked or the menu is cancelled.
	 @return The index of the selected item, -1 if cancelled or disabled.
	 */
	public static int run(Menu menu)
	{
		GameCanvas.canvas.pushScreen(menu);
		byte ok=menu.getOkAnchor();
		byte cancel=menu.getCancelAnchor();
		GameCanvas.canvas.flushGraphics();
		for(;;)
		{
			int k=GameCanvas.canvas.readKey();
			if(ok!=-1 && (k==32 || k==16))
			{
				GameCanvas.canvas.popScreen();
				return(menu.getSelectedIndex());
			}

			if(cancel!=-1 && k==64)
			{
				GameCanvas.canvas.popScreen();
				return(-1);
			}

			menu.handleKey(k);
			GameCanvas.canvas.flushGraphics();
			try { Thread.sleep(33L); }
			catch(Exception e) { e.printStackTrace(); }
		}
	}

	// Text width available to the items of the given menu.
	static int measureWidthOf(Menu menu)
	{
		return(menu.measureWidth());
	}

	// Item height
	final int itemHeight;

	// Whether not all items fit and a scroll bar is drawn.
	private boolean scrollable=true;

	// Items vector.
	private Vector items=new Vector();
	private Vector values;

	// Display style, 0 draws a frame.
	private byte style=1;

	// Menu header.
	private String[] header;

	// Number of items painted in the last frame.
	private int visibleCount=-1;
	// Index of currently selected item.
	private int selected;
	// Index of the first visible item.
	private int top;

	{
		itemHeight=GameCanvas.lineHeight;
	}
}
