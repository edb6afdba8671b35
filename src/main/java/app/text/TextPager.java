/*
 * Shows text full-screen as vertically centered pages, revealing each page one character per
 * handleKey call. The constructor wraps and splits the text into pages and loads the first.
 * loadPage slices the next page and resets the reveal cursor, which handleKey advances and
 * paintSelf draws up to. A fire key completes the page, then loads the next page, then pops the
 * screen after the last one.
 */
package app.text;

import app.GameCanvas;
import app.Widget;

import javax.microedition.lcdui.Graphics;

public final class TextPager
extends Widget
{
	public TextPager(String text,long startbits)
	{
		setSize(GameCanvas.canvas.getWidth(),GameCanvas.canvas.getHeight());
		lines=GameCanvas.wrapText(text,width-10);
		lineHeight=GameCanvas.fontHeight+1;
		pageIndex=0;
		linesPerPage=height/(lineHeight+1);
		// Rounds up, so 7 lines at 3 per page give 2+1=3 pages.
		pageCount=(lines.length/linesPerPage)+(lines.length%linesPerPage!=0?1:0);
		loadPage();
	}

	/**
	 Initialize this widget.
	 */
	public final void init()
	{
	}

	private void loadPage()
	{
		int start=pageIndex*linesPerPage;
		// The last page takes only the remainder: for 7 lines, start 6 copies 1 line.
		int count=start+linesPerPage<lines.length?linesPerPage:lines.length-start;
		pageLines=new String[count];
		System.arraycopy(lines,start,pageLines,0,count);

		lineIndex=0;
		charIndex=0;

		firstY=(height-pageLines.length*lineHeight)>>1;

		lastLine=pageLines.length-1;
		// pageIndex now counts pages already loaded, so pageIndex<pageCount in handleKey means
		// another page remains.
		pageIndex++;
	}

	public final void start()
	{
	}

	public final boolean handlePointer(int x,int y)
	{
		return(false);
	}

	public final void stop()
	{
	}

	public final void update()
	{
	}

	/**
	 After each key press should call this method with associated key code.
	 */
	public final void handleKey(int key)
	{
		if(key==32 || key==16)
		{
			// fast-forward the animation if the user pressed fire
			GameCanvas.canvas.resetKeys();
			// A page is fully revealed only when the cursor sits at the end of its last line.
			if(lineIndex<lastLine || charIndex<pageLines[lastLine].length())
			{
				lineIndex=lastLine;
				charIndex=pageLines[lastLine].length();
			}
			// or go to next page
			else if(pageIndex<pageCount)
			{
				loadPage();
			}
			else
			{
				// this is the last page, close this view
				GameCanvas.canvas.popScreen();
			}
			return;
		}

		// reveal the text one character at a time
		if(lineIndex<lastLine)
		{
			charIndex++;
			if(charIndex>=pageLines[lineIndex].length())
			{
				lineIndex++;
				charIndex=0;
			}
		}
		else if(charIndex<pageLines[lineIndex].length())
		{
			charIndex++;
		}
	}

	/**
	 Paint method.
	 */
	public final void paintSelf(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0,width,height);
		int y=firstY;
		g.setColor(0xFFFFFF);
		for(int i=0;i<=lineIndex;i++)
		{
			if(i==lineIndex)
			{
				// Centering uses the full line's width, not the revealed part, so characters stay
				// in place as the line grows.
				int x=width-GameCanvas.stringWidth(pageLines[i]);
				g.drawString(pageLines[i].substring(0,charIndex),x>>1,y,Graphics.LEFT|Graphics.TOP);
			}
			else
			{
				int x=width-GameCanvas.stringWidth(pageLines[i]);
				g.drawString(pageLines[i],x>>1,y,Graphics.LEFT|Graphics.TOP);
			}
			y+=lineHeight;
		}
	}

	private int firstY,lineHeight;
	private int linesPerPage,pageCount,pageIndex,lastLine,lineIndex,charIndex;
	private String[] lines,pageLines;
}
