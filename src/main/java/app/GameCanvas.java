package app;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's one full-screen canvas: it holds the widget chain (a root screen and the overlays
 * pushed on it), runs the loop that feeds keys to the chain and paints it into a back buffer, and
 * carries the static text and image helpers the widgets use.
 * Keys as the widgets read them: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key, 64
 * right soft key, and the raw codes of '0', '1', '3', '7', '9', '*' and '#'.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * The single instance, set by create; the tests reach the canvas through this field.
     */
    public static GameCanvas canvas;
    /**
     * Rebound to the back buffer each time the chain is painted, so it only holds while a frame is
     * being drawn.
     */
    public static DirectGraphics directGraphics;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    public static final int lineSpacing = 2;
    /**
     * Row pitch of wrapped text: font height plus 2 pixels, e.g. a 16-pixel font gives 18-pixel
     * rows.
     */
    public static final int lineHeight = fontHeight + lineSpacing;
    // half a line: from the top of a line of text to its middle
    public static final int textOffset = fontHeight >> 1;

    public MIDlet midlet;
    // a key code set by a tap, delivered once by readKey
    public int pressedKey;

    private Widget root;
    /**
     * Set from any thread, taken over by the loop at the start of a frame, so the old root keeps
     * running until then.
     */
    private Widget nextRoot;
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * heldKey, keyRead and releasePending together make sure a press is seen by at least one
     * frame, even if the key is released before that frame.
     */
    private int heldKey;
    private boolean keyRead;
    private boolean releasePending;
    /**
     * -1 means no tap is waiting. A second tap before the next frame replaces the first.
     */
    private int pointerX = -1, pointerY;
    private int ticks;
    private boolean paused;
    private boolean running = true;

    private GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static GameCanvas create(MIDlet midlet) {
        canvas = new GameCanvas(midlet);
        // The loop starts at once; its frames do nothing until a root is set.
        new Thread(canvas).start();
        return canvas;
    }

    /** Replaces the root screen at the start of the next frame. */
    public void setScreen(Widget screen) {
        nextRoot = screen;
    }

    /** Puts an overlay on top of the chain. */
    public synchronized void pushScreen(Widget widget) {
        // Needs a root. Keys are cleared so the press that opened the overlay does not act on it
        // as well.
        resetKeys();
        root.addChild(widget);
    }

    /** Removes the top overlay; the root stays. */
    public synchronized void popScreen() {
        resetKeys();
        if (root == null || root.child == null) {
            return;
        }
        Widget node = root;
        // root.child is non-null here, so the walk stops on the node just under the top overlay.
        while (node.child.child != null) {
            node = node.child;
        }
        node.child = null;
        // Every remaining node is invalidated, since the area the overlay covered must be drawn
        // again.
        for (node = root; node != null; node = node.child) {
            node.invalidate(false);
        }
    }

    public synchronized void clearScreens() {
        if (root != null) {
            root.child = null;
            root.invalidate(false);
        }
    }

    /**
     * Gives the root when there is no overlay, and null before any root is set.
     */
    public Widget currentDialog() {
        Widget node = root;
        while (node != null && node.child != null) {
            node = node.child;
        }
        return node;
    }

    public void flushGraphics() {
        synchronized (this) {
            // The buffer is rebuilt whenever the canvas size differs from it, so a resized screen
            // gets a matching buffer.
            if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
                buffer = Image.createImage(getWidth(), getHeight());
                bufferGraphics = buffer.getGraphics();
            }
            if (root != null) {
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                // Painting under the lock keeps pushScreen and popScreen from changing the chain
                // halfway through a frame.
                directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
                root.paintAll(bufferGraphics);
            }
        }
        // Outside the lock, because serviceRepaints waits for the event thread, which may itself
        // be waiting for this lock in a key handler.
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void clearScreen() {
        // Only valid after the first flushGraphics has created the buffer.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                tick();
            }
            // Frames are aimed at 33 ms, about 30 a second. A frame that overran still sleeps 5 ms
            // so that other threads get to run.
            long rest = 33 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private void tick() {
        if (nextRoot != null) {
            Widget old = root;
            if (old != null) {
                // The old root stops before the new one starts. Keys are cleared so the key that
                // chose the screen is not read again by the new one.
                old.stop();
            }
            root = nextRoot;
            nextRoot = null;
            resetKeys();
            root.start();
            root.init();
        }
        if (root == null) {
            return;
        }
        root.dispatchKey(readKey());
        // Counts only frames that run, so paused time moves neither the blink timer nor the count
        // the tests wait on.
        ticks++;
        flushGraphics();
    }

    /**
     * The key being held, or 0; a tap goes to the top widget here, so that the menus that run by
     * themselves get it too, and a key it sets comes first.
     */
    public synchronized int readKey() {
        // Called from tick, where root is known to be non-null.
        if (pointerX >= 0) {
            int x = pointerX;
            pointerX = -1;
            root.dispatchPointer(x, pointerY);
        }
        if (pressedKey != 0) {
            int key = pressedKey;
            pressedKey = 0;
            return key;
        }
        // Marks the held key as seen, so its release can clear it at once.
        keyRead = true;
        int key = heldKey;
        if (releasePending) {
            // a press released before any frame read it is still delivered once
            releasePending = false;
            heldKey = 0;
        }
        return key;
    }

    public synchronized void resetKeys() {
        heldKey = 0;
        releasePending = false;
    }

    /** The blink timer: false for period frames, then true for as many. */
    public boolean isBlinkOn(int period) {
        // e.g. period 10: ticks 0–9 are off, 10–19 on, and so on. period must be above 0, or the
        // modulus divides by zero.
        return ticks % (period << 1) >= period;
    }

    public void exitGame() {
        // The loop ends after the sleep of the frame in progress.
        running = false;
        midlet.notifyDestroyed();
    }

    public void showNotify() {
        resetKeys();
        paused = false;
    }

    public void hideNotify() {
        paused = true;
        resetKeys();
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (key != 0) {
            // Only one key is held at a time, and a new press replaces the old one.
            heldKey = key;
            keyRead = false;
            releasePending = false;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // A release only counts for the key that is currently held.
        if (heldKey != 0 && heldKey == toKey(keyCode)) {
            if (keyRead) {
                heldKey = 0;
            } else {
                releasePending = true;
            }
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        pointerY = y;
        pointerX = x;
    }

    private int toKey(int keyCode) {
        switch (keyCode) {
        // The soft key codes, mapped to the 32 and 64 bits.
        case -6:
            return 32;
        case -7:
            return 64;
        case KEY_NUM2:
            return 1;
        case KEY_NUM8:
            return 2;
        case KEY_NUM4:
            return 4;
        case KEY_NUM6:
            return 8;
        case KEY_NUM5:
            return 16;
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM3:
        case KEY_NUM7:
        case KEY_NUM9:
        case KEY_STAR:
        case KEY_POUND:
            // These keys go through as their own character codes.
            return keyCode;
        }
        // Only reached by codes not matched above, such as arrow keys.
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 16;
        }
        // 0 means the key is ignored; keyPressed drops it.
        return 0;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            // The failure is logged and null is returned in place of the image.
            System.out.println("cannot load " + name);
            return null;
        }
    }

    public static Image[] loadImageGrid(String name, int cellW, int cellH) {
        return splitImage(loadImage(name), cellW, cellH);
    }

    /** Cuts an image into cells of cellW x cellH pixels, row by row. */
    public static Image[] splitImage(Image image, int cellW, int cellH) {
        // Partial cells at the right and bottom edges are dropped. e.g. a 100x40 image cut into
        // 32x16 cells gives 3 columns and 2 rows, so 6 cells.
        int cols = image.getWidth() / cellW;
        int rows = image.getHeight() / cellH;
        Image[] cells = new Image[cols * rows];
        for (int i = 0; i < cells.length; i++) {
            // Cell i sits in column i % cols and row i / cols.
            cells[i] = Image.createImage(image, i % cols * cellW, i / cols * cellH, cellW, cellH, 0);
        }
        return cells;
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        wrapText(lines, text, width);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Appends the lines of text no wider than width, breaking at '\n' and between characters. */
    public static void wrapText(Vector lines, String text, int width) {
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            // i > start keeps at least one character on every line, so a character wider than
            // width still moves forward.
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Empty text gives one empty line. Text ending in '\n' gets no empty line after it.
        if (start < text.length() || start == 0) {
            lines.addElement(text.substring(start));
        }
    }

    /** Draws text with a one-pixel outline around it. */
    public static void drawText(String text, int x, int y, int color, int outlineColor, int anchor, Graphics g) {
        g.setColor(outlineColor);
        // The outline is drawn first so the text lies on top of it.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** A menu row's background: the top colour over the upper half, the bottom one below, framed if asked. */
    public static void drawBox(int topColor, int bottomColor, int x, int y, int w, int h, boolean framed, Graphics g) {
        g.setColor(bottomColor);
        g.fillRect(x, y, w, h);
        g.setColor(topColor);
        // e.g. h = 21: the top colour covers 10 rows and the bottom one 11.
        g.fillRect(x, y, w, h >> 1);
        if (framed) {
            g.setColor(0);
            // Minus one, since drawRect covers w + 1 by h + 1 pixels.
            g.drawRect(x, y, w - 1, h - 1);
        }
    }
}
