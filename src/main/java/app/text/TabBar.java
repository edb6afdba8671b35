package app.text;

import app.GameCanvas;
import app.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar
extends Widget
{
	/**
	 * Fills the whole screen, so the centering offset is 0 and content starts 3 px inside the
	 * frame, below the icon bar.
	 */
	public TabBar()
	{
		int width=GameCanvas.canvas.getWidth();
		int height=GameCanvas.canvas.getHeight();
		setSize(width,height);
		setPosition((GameCanvas.canvas.getWidth()-width)>>1,(GameCanvas.canvas.getHeight()-height)>>1);
		contentX=posX+3;
		contentY=posY+3+tabIcon.getHeight();
	}

	/**
	 Create an empty tabbed view with the given size, placed at the origin.
	 Call addTab to add tabs to the tab bar.
	 */
	public TabBar(int x,int y,int width,int height)
	{
		setSize(width,height);
		setPosition(0,0);
		contentX=3;
		contentY=3+tabIcon.getHeight();
	}

	/**
	 Add a tab to the tab bar.
	 @param title Tab title.
	 @param w     The tab contents.
	 */
	public final void addTab(String title,Widget w)
	{
		// Tabs are laid out inside the 3 px frame on each side, below the icon bar. Six tabs at
		// most, the array size; a seventh throws.
		w.setPosition(contentX,contentY);
		w.setSize(width-6,height-6-tabIcon.getHeight());
		labels[tabCount]=title;
		tabs[tabCount]=w;
		tabCount++;
	}

	/**
	 Get the currently selected tab of this tab view.
	 @return The currently selected tab.
	 */
	public final Widget getSelected()
	{
		// With no tabs this returns null.
		return(tabs[selectedIndex]);
	}

	/**
	 Initialize this widget.
	 */
	public void init()
	{
	}

	/**
	 After each key press should call this method with associated key code.
	 */
	public final void handleKey(int key)
	{
		// Repeat keys are dropped before anything else, so one press moves only one tab.
		if(checkRepeat(key))
		{
			return;
		}
		if(tabCount==0)
		{
			return;
		}

		// go to the previous tab.
		if(key==4)
		{
			selectedIndex--;
			if(selectedIndex<0)
			{
				selectedIndex=tabCount-1;
			}
		}
		// go to the next tab.
		else if(key==8)
		{
			selectedIndex++;
			if(selectedIndex==tabCount)
			{
				selectedIndex=0;
			}
		}
		else
		{
			// handle the key in the selected tab view.
			tabs[selectedIndex].handleKey(key);
		}
	}

	/**
	 Paints the tab bar and the content of the selected tab.
	 */
	public final void paintSelf(Graphics g)
	{
		Widget.drawFrame(posX,posY,width,height,g);

		// top left corner of the tab bar
		int x=posX+3;
		int y=posY+3;

		// paint the tab bar icon at the center of this tabbed view.
		g.drawImage(tabIcon,posX+(width>>1),y,Graphics.TOP|Graphics.HCENTER);

		if(tabCount==0)
		{
			return;
		}

		// Titles start 12 px to the right, leaving room for the cursor drawn left of the selected
		// title.
		x=x+12;
		y=y+((tabIcon.getHeight()-GameCanvas.fontHeight)>>1); // put the text in the vertical center of the tab bar

		// paint the tab titles
		for(int i=0; i<tabCount; i++)
		{
			int w=GameCanvas.stringWidth(labels[i]);

			if(i==selectedIndex)
			{
				// selected tab
				GameCanvas.drawText(labels[i],x,y,0xFF9900,0x401906,Graphics.LEFT|Graphics.TOP,g);
				if(tabCount>1)
				{
					// the cursor jumps back and forth every 8 frames
					if(blinkTick<8)
					{
						g.drawImage(Widget.cursorImage,x,y+GameCanvas.textOffset,Graphics.RIGHT|Graphics.VCENTER);
					}
					else
					{
						g.drawImage(Widget.cursorImage,x-3,y+GameCanvas.textOffset,Graphics.RIGHT|Graphics.VCENTER);
					}
					blinkTick++;
					if(blinkTick>16)
					{
						blinkTick=0;
					}
				}
			}
			else
			{
				// unselected tab
				GameCanvas.drawText(labels[i],x,y,0xFFFFFF,0x401906,Graphics.LEFT|Graphics.TOP,g);
			}

			x+=w+8; // 8 is the margin between the titles
		}


		// render the content of the selected tab
		tabs[selectedIndex].paintSelf(g);
	}

	/**
	 Touches in the bottom corners act as the soft keys.
	 @return true if the touch was handled.
	 */
	public boolean handlePointer(int x,int y)
	{
		// The bottom-left and bottom-right 60 px corners post fire (32) and cancel (64) to the
		// screen.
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
	 Stop this widget.
	 */
	public final void stop()
	{
	}

	public final void update()
	{
	}

	public final void start()
	{
	}

	private Image tabIcon;
	private Widget[] tabs=new Widget[6];
	private String[] labels=new String[6];

	private int tabCount,selectedIndex;
	private int contentX,contentY;
	private int blinkTick;
	{
		tabIcon=GameCanvas.loadImage("/ui/tabbed_icon_bar.png");
	}
}
