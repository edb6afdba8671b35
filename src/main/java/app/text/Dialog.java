package app.text;

import app.GameCanvas;
import app.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 Draws modal panels with scrollable text.
 */
public final class Dialog
extends Widget
{
	public Dialog(int x,int y,int width,int height)
	{
		setSize(width,height);
		setPosition(x,y);
	}

	/**
	 Initialize this widget.
	 */
	public final void init()
	{
	}

	/**
	 Sets the text in the dialog. The number of visible lines
	 is calculated from the current height of the dialog.
	 */
	public final void setText(String text)
	{
		if(lines==null)
		{
			lines=new Vector();
		}
		else
		{
			lines.removeAllElements();
		}

		// Visible lines come from the current height, so the size must be set before the text.
		visibleLines=(height-8)/lineHeight;

		// Lines are laid out 8 px narrower than the dialog to leave room for the frame and the
		// scroll bar.
		totalLines=ColoredTextLine.layout(text,0xFFFFFF,3,
		width-6-2,lines);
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
		// scroll down if user presses the down key.
		if(key==2)
		{
			// Each press scrolls one line, and only while lines remain in that direction;
			// paintSelf runs the animation.
			if(scrollIndex<totalLines-visibleLines)
			{
				scrollingDown=true;
			}
		}
		// scroll up if user presses the up key.
		else if(key==1)
		{
			if(scrollIndex>0)
			{
				scrollingUp=true;
			}
		}
	}

	/**
	 Release the text lines.
	 */
	public final void start()
	{
		// Drops the lines; calling setText afterwards makes a new vector.
		lines.removeAllElements();
		lines=null;
	}

	public final void update()
	{
	}

	/**
	 Stop this widget.
	 */
	public final void stop()
	{
	}

	/**
	 Touches are ignored.
	 */
	public final boolean handlePointer(int x,int y)
	{
		return(false);
	}

	/**
	 Paints the dialog
	 */
	public final void paintSelf(Graphics g)
	{
		if(style==1)
		{
			Widget.drawFrame(posX,posY,width,height,g);
		}

		// make the initial clip rect to be the widget's
		// size
		int x=posX+1;
		int y=posY+1;
		g.setClip(posX,posY,width,height);

		ColoredTextLine.paint(x,y-scrollPixel,scrollIndex,visibleLines,lineHeight,lines,g);

		if(visibleLines<totalLines)
		{
			// draw scroll bar
			int sbW=7;
			int sbH=height-2;
			int sbX=x+width-6-4;
			int sbY=y+1;

			// scroll bar rim
			g.setColor(0x000000);
			g.fillRect(sbX,sbY,sbW,sbH+1);
			g.setColor(0x111111);
			g.drawRect(sbX-1,sbY-1,sbW,sbH+1);

			// draw the scroll bar thumb
			int thH=visibleLines*1000/totalLines*(sbH-2)/1000;
			int minH=GameCanvas.fontHeight;
			if(thH<minH)
			{
				thH=minH;
			}
			int thY=scrollIndex*1000/(totalLines-visibleLines)*(sbH-2-thH)/1000;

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

		// Moves a quarter font height per frame; after one font height the view shifts one line
		// and the offset resets.
		if(scrollingDown)
		{
			scrollPixel+=scrollStep;

			if(scrollPixel>=GameCanvas.fontHeight)
			{
				scrollPixel=0;
				scrollingDown=false;
				scrollIndex++;
			}
		}
		else if(scrollingUp)
		{
			scrollPixel-=scrollStep;

			if(scrollPixel<=-GameCanvas.fontHeight)
			{
				scrollPixel=0;
				scrollingUp=false;
				scrollIndex--;
			}
		}
	}

	private Vector lines;
	private int visibleLines,totalLines,lineHeight,scrollIndex;
	private int scrollPixel,scrollStep;
	private boolean scrollingUp,scrollingDown;

	/**
	 Style of the dialog. 1 draws a frame around the dialog.
	 */
	byte style;

	{
		lineHeight=GameCanvas.lineHeight;
		scrollStep=GameCanvas.fontHeight>>2;
	}
}
