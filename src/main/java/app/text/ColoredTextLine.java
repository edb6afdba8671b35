/*
 * Lays out a string containing colour markers as coloured runs that word-wrap to a width and are
 * then painted within a window of line indices. layout cuts the text at markers and builds one
 * ColoredTextLine per run, passing along the previous run's leftover width so that a run can
 * continue on the same row. It then numbers the wrapped lines with assignIndices, and paint draws
 * only the lines whose index falls in the visible range. Runs keep shared row numbers, so layout
 * must run before paint.
 */
package app.text;

import app.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ColoredTextLine {

  private int color;
  private int[] lineIndices;
	private String[] lines;
	private int remainder;
  int lineWidth;

	/**
	* Returns an index representation of the line
	*/
  public final String toString() {
		String strToReturn = lineIndices[0] + ":" + lines[0];
  	for (int i = 1; i < lines.length; i++) {
			strToReturn += ("\n" + lineIndices[i] + ":" + lines[i]);
		}
    return strToReturn + " ";
	}

	/** Creates a colored text line */
	private ColoredTextLine(final int color, String line, final int lastRemainder, final int lastLineWidth, final int maxWidth, final int padding) {
		this.color = color;
		Vector tempVector = new Vector();
		String firstLine = null;
		// When the previous run left less than 12 px, wrapping starts on a fresh row at full
		// width; for maxWidth 100 and padding 4 that is 100 - 8 - 2 = 90 px. Otherwise the text is
		// first wrapped to the leftover width, and its first piece finishes the previous row.
		if(lastRemainder<12) {
			GameCanvas.wrapText(tempVector, line, maxWidth - padding * 2 - 2);
		}
		else {
			GameCanvas.wrapText(tempVector, line, lastRemainder);
			firstLine = (String) tempVector.elementAt(0);
		}
		if(lastRemainder<12) {
			lines = new String[tempVector.size()];
			tempVector.copyInto(lines);
		}
		else if(tempVector.size()>1) {
			// The first piece stays as the continuation, and the rest of the text is wrapped again
			// at full width; line now holds only that rest, which the width check below uses.
			line = line.substring(firstLine.length(), line.length());
			tempVector.removeAllElements();
			tempVector.addElement(firstLine);
			GameCanvas.wrapText(tempVector, line, maxWidth - padding * 2 - 2);
			lines = new String[tempVector.size()];
			tempVector.copyInto(lines);
		}
		else {
			lines = new String[] { firstLine };
		}
		// find the width of the last line
		if(line.length()>0 && line.charAt(line.length() - 1) == '\n') {
			// A trailing newline counts as a full-width row, so remainder goes negative and is
			// cleared to 0, and the next run starts on a new row.
			lineWidth = maxWidth;
		}
		else if(lines.length == 1) {
			// a single line continues after the previous snippet, so add its width
			lineWidth = GameCanvas.stringWidth(lines[lines.length - 1]) + lastLineWidth;
		}
		else {
			lineWidth = GameCanvas.stringWidth(lines[lines.length - 1]);
		}
		// Space left on the last row: with maxWidth 100, padding 4 and a 70 px last line,
		// remainder is 100 - 70 - 8 - 2 = 20, so the next run continues here. An 80 px line gives
		// 10, which is below 12 and becomes 0.
		remainder = maxWidth - lineWidth - padding * 2 - 2;
		if(remainder<12) {
			remainder = 0;
			lineWidth = 0;
		}
	}

	/**
	* Assigns the indices to lines in this colored line.
	*
	* @param lastIndex Line index at which this colored line starts.
	* @return Line index at which the next colored line starts
	*/
  private int assignIndices(final int lastIndex) {
		int lastIdx = lastIndex;
		lineIndices = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			lineIndices[i] = lastIdx++;
		}
		if(remainder == 0) {
			return lastIdx;
		}
		else {
			return lastIdx - 1;
		}
	}

  /** Paints the colored lines */
	static void paint(int clipX, int clipY, final int topLine, final int lineCount, final int lineHeight, final Vector coloredLines, final Graphics g) {
		final int initialX = clipX;
		int lastX = 0;
		for (int i = 0, snippetCount = coloredLines.size(); i < snippetCount; i++) {
			ColoredTextLine snippet = (ColoredTextLine) coloredLines.elementAt(i);
			int coloredLineCount = snippet.lineIndices.length;
			g.setColor(snippet.color);
			boolean paintedAny = false;
			for (int j = 0; j < coloredLineCount; j++) {
				int line = snippet.lineIndices[j];
				// Only indices inside [topLine, topLine + lineCount) are drawn, and clipY advances
				// by one row per non-empty drawn line.
				if (line >= topLine && line < topLine + lineCount) {
					g.drawString(snippet.lines[j], clipX, clipY, Graphics.TOP | Graphics.LEFT);
					lastX = clipX;
					clipX = initialX;
					if (snippet.lines[j].length() != 0) {
						clipY += lineHeight;
					}
					paintedAny = true;
				}
			}
			// To let the next run continue on the same row, y moves back one row and x moves to
			// the end of the last drawn piece.
			if (paintedAny && snippet.remainder > 0) {
				clipY -= lineHeight;
				clipX = lastX + GameCanvas.stringWidth(snippet.lines[coloredLineCount - 1]);
			}
		}
	}

	/**
	* Splits text with color markers into colored lines and numbers them.
	*
	* @return number of lines
	*/
  static int layout(final String line, final int defaultColor, final int paddingX, final int maxWidth, Vector coloredLines) {
		String lineToProcess = new String(line); // copy of the input
		try {
		 	ColoredTextLine lastLine = null;
		 	try {
		 		// The marker format is '#', one colour letter ('r' red, 'b' black, anything else
		 		// white), the coloured text, then a closing '#'. Text before the marker uses
		 		// defaultColor, and so does text after the last marker.
		 		for (int hashPos = lineToProcess.indexOf(35); hashPos != -1; hashPos = lineToProcess.indexOf(35)) {
		 			if (hashPos != 0) {
		 				lastLine = (new ColoredTextLine(defaultColor, lineToProcess.substring(0, hashPos), lastLine == null ? 0 : lastLine.remainder, lastLine == null ? 0 : lastLine.lineWidth, maxWidth, paddingX));
		 				coloredLines.addElement(lastLine);
		 			}
		 			char firstEscChar = lineToProcess.charAt(hashPos + 1);
		 			int lineColor;
		 			if (firstEscChar == 'r') {
		 				lineColor = 0xff0000;
		 			}
		 			else if (firstEscChar == 'b') {
		 				lineColor = 0;
		 			}
		 			else {
		 				lineColor = 0xffffff;
		 			}
		 			lineToProcess = lineToProcess.substring(hashPos + 2, lineToProcess.length());
		 			int secondHashPos = lineToProcess.indexOf(35);
		 			lastLine = (new ColoredTextLine(lineColor, lineToProcess.substring(0, secondHashPos), lastLine == null ? 0 : lastLine.remainder, lastLine == null ? 0 : lastLine.lineWidth, maxWidth, paddingX));
		 			coloredLines.addElement(lastLine);
		 			lineToProcess = lineToProcess.substring(secondHashPos + 1, lineToProcess.length());
		 		}
		 	}
		 	catch (Exception e) {
		 		e.printStackTrace();
		 	}
		 	if (lineToProcess != null && lineToProcess.length() > 0) {
		 		lastLine = (new ColoredTextLine(defaultColor, lineToProcess, lastLine == null ? 0 : lastLine.remainder, lastLine == null ? 0 : lastLine.lineWidth, maxWidth, paddingX));
		 		coloredLines.addElement(lastLine);
		 	}
		}
		catch (Exception e) {
			e.printStackTrace();
	  	// The runs already added are dropped, and the whole line is laid out as one run.
	  	coloredLines.removeAllElements();
			(coloredLines).addElement(new ColoredTextLine(defaultColor, line, 0, 0, maxWidth, paddingX));
		}
		// process the line numbers
		int topIdx = 0;
		ColoredTextLine lastColoredLine = null;
		for (int i = 0; i < coloredLines.size(); i++) {
			lastColoredLine = (ColoredTextLine) coloredLines.elementAt(i);
			topIdx = lastColoredLine.assignIndices(topIdx);
		}
		// A shared last row was not counted by assignIndices, so it is added to make the returned
		// value the row count.
		if (lastColoredLine != null && lastColoredLine.remainder > 0) {
			topIdx++;
		}
		return topIdx;
	}
}
