/*
 * Timed on-screen message log. addMessage wraps text to the view width and stores each wrapped
 * line with its own timestamp in two parallel vectors. drawMessages drops lines older than five
 * seconds and draws the rest stacked above the bottom of the view.
 */
package game.screen;

import app.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageQueue {
    private static Vector messages;
    private static Vector messageTimes; // 消息加入的时间

    static {
	messages = new Vector();
	messageTimes = new Vector();
    }

    static void addMessage(String msg) {
	Vector lines;
	GameCanvas.wrapText(lines = new Vector(), msg, GameWorld.viewWidth - 4);
	int count = lines.size();
	for (int i = 0; i < count; i++) {
	    messages.addElement(lines.elementAt(i));
	    // Both vectors must stay the same length, because index i in one belongs to index i in the
	    // other.
	    messageTimes.addElement(new Long(System.currentTimeMillis()));
	}
    }

    static boolean hasMessages() {
	if (messages.size() > 0)
	    return true;
	return false;
    }

    static void drawMessages(Graphics g) {
	int count = messages.size();
	int msgIndex = 0, y = 0, canShow = 1;
	while (msgIndex < count) {
	    // Lines are appended in time order, so expiry is checked only up to the first line still
	    // young enough; every later line is newer.
	    if (canShow != 0) {
		/* 定位需要显示的字符串的时间戳 */
		long timeStamp = ((Long) messageTimes.elementAt(msgIndex)).longValue();
		if (System.currentTimeMillis() - timeStamp >= 5000L) {
		    messages.removeElementAt(msgIndex);
		    messageTimes.removeElementAt(msgIndex);
		    count--;
		    continue;
		}
		canShow = 0;
	    }
	    // The newest line sits lowest: with lineHeight 12 and three lines, the first is drawn at
	    // viewHeight - 74 and the last at viewHeight - 46.
	    GameCanvas.drawText((String) messages.elementAt(y), 1,
				    GameWorld.viewHeight - (GameCanvas.lineHeight + 2) * (count - y++) - 32, 16777215, 0, 20, g);
	    msgIndex++;
	}
    }
}
