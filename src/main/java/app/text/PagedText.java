package app.text;

import app.GameCanvas;
import app.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 Draws paged text.
 Call nextPage() to display the next page.
 Call isLastPage() to check if the displayed page is the last
 */
public final class PagedText
extends Widget
{
	public PagedText()
	{
		padX=2;
		padY=2;
	}

	/**
	 Set the text to be displayed and move to the first page.
	 @param text The text to display.
	 */
	public final void setText(String text)
	{
		int w=lineWidth;

		// Reuses the line vector between calls, so layout appends to an empty list.
		if(lines==null)
		{
			lines=new Vector();
		}
		else
		{
			lines.removeAllElements();
		}

		lineCount=ColoredTextLine.layout(text,0x5B451A,padX,w,lines);
		ColoredTextLine first=null;
		if(lineCount>0)
		{
			// The last line laid out is only used when there is exactly one line, when it is also
			// the first.
			first=(ColoredTextLine)lines.elementAt(lines.size()-1);
		}

		// At most three lines are shown; shorter text shrinks the box so no empty rows are left.
		visibleLines=3;
		pageIndex=0;

		if(lineCount<visibleLines)
		{
			visibleLines=lineCount;
		}

		// optimize width
		if(lineCount==1 && first.lineWidth!=0)
		{
			w=first.lineWidth+(padX<<1);
		}

		setSize(w,visibleLines*lineHeight+(padY<<1));
	}

	/**
	 Handle key presses.
	 @param key The code for the pressed key.
	 */
	public final void handleKey(int key)
	{
		if(checkRepeat(key))
		{
			return;
		}
		// scroll the next page in if user press
		// the down key.
		if(key==2)
		{
			nextPage();
		}
	}

	public final void nextPage()
	{
		// Scrolls one line per call, and only while hidden lines remain; the scroll itself runs in
		// paintSelf.
		if(pageIndex<lineCount-visibleLines)
		{
			scrolling=true;
		}
	}

	public final boolean isLastPage()
	{
		if(pageIndex>=lineCount-visibleLines)
		{
			return(true);
		}
		return(false);
	}

	public final void setArrow(int xpos,int ypos,byte dir)
	{
		arrowX=xpos;
		arrowY=ypos;
		arrowSide=dir;
	}

	/**
	 Paint a scrollable text.
	 */
	public final void paintSelf(Graphics g)
	{
		if(useFrame)
		{
			int lx=0;
			int rx=0;
			int ly=0;
			int ry=0;

			if(!isAnimating())
			{
				// paint the arrow
				g.setColor(0xFFECB0);
				// arrowSide 2 and 3 put the pointer on the top edge, left or right; 0 and 1 put it
				// on the bottom edge. The tip is the arrow point offset 6 px left and 12 px away.
				if(arrowSide>1)
				{
					int s=width>>3;
					lx=posX+(s<<1);
					if(arrowSide==3)
					{
						lx=posX+width-s-s-s;
					}
					ly=posY;
					rx=lx+s;
					ry=ly;

					int tx=arrowX-6;
					int ty=arrowY-12;
					g.fillTriangle(tx,ty,lx,ly,rx,ry);

					g.setColor(0x6F5E36);
					g.drawLine(lx,ly,tx,ty);
					g.drawLine(rx,ry,tx,ty);
				}
				else
				{
					int s=width>>3;
					lx=posX+(s<<1);
					if(arrowSide==1)
					{
						lx=posX+width-s-s-s;
					}
					ly=posY+height;
					rx=lx+s;
					ry=ly;

					int tx=arrowX-6;
					int ty=arrowY+12;
					g.fillTriangle(tx,ty,lx,ly,rx,ry);

					g.setColor(0x6F5E36);
					g.drawLine(lx,ly,tx,ty);
					g.drawLine(rx,ry,tx,ty);
				}
			}

			// While the slide animation runs, nothing past this point is painted.
			if(!paintSlide(g))
			{
				return;
			}

			// close the arrow base with the rim color
			g.setColor(0xFFECB0);
			// Redrawn after the frame so the frame's border does not cut the arrow off from the
			// box.
			g.drawLine(lx,ly,rx,ry);
		}
		else
		{
			Widget.drawPanel(posX,posY,width,height,g);
		}
		// make the initial clip rect to be the widget's
		// size
		int textX=posX+1+padX;
		int textY=posY+1+padY;
		g.setClip(textX,textY,width,height-(padY<<1));

		ColoredTextLine.paint(textX,textY-scrollOffset,pageIndex,visibleLines,lineHeight,lines,g);

		if(scrolling)
		{
			// Moves by a quarter line height per frame; after a whole line the offset resets and
			// the page starts one line lower.
			scrollOffset+=scrollStep;

			if(scrollOffset>=lineHeight)
			{
				scrollOffset=0;
				scrolling=false;
				pageIndex++;
			}
		}
	}

	/**
	 Touches are ignored.
	 */
	public final boolean handlePointer(int x,int y)
	{
		return(false);
	}

	public final void init()
	{
	}

	public final void start()
	{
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

	private Vector lines;
	private int visibleLines,lineCount,padX,padY,lineHeight;
	private int scrollOffset,scrollStep,pageIndex,lineWidth;
	private boolean scrolling;

	private int arrowX,arrowY;
	private byte arrowSide;

	private boolean useFrame=true;
	{
		// A line is the font plus 2 px; the text width is three quarters of the screen width.
		lineHeight=GameCanvas.lineHeight;
		scrollStep=lineHeight>>2;
		lineWidth=(GameCanvas.canvas.getWidth()>>1)+(GameCanvas.canvas.getWidth()>>2);
	}
}
