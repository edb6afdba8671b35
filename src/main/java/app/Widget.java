/*
 * Base for UI panels that link into a single chain through child, where the last widget receives
 * input and the ones before it stay drawn behind it. dispatchKey and dispatchPointer walk to the
 * tail, with key codes 16, 32 and 64 turned into listener calls when the tail has a listener,
 * while paintAll draws the chain from head to tail. setSize prepares a slide-in that paintSlide
 * advances one step per call, and the static initialiser loads the shared background and cursor
 * images.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    /**
     * Tiled by drawFrame in 36-pixel steps.
     */
    private static Image backgroundImage = GameCanvas.loadImage("/ui/ui_bg.png");
    protected static Image cursorImage;
    /**
     * slideX and slideY are the remaining inset of the sliding panel, reduced by the step amounts
     * on each paintSlide call until both reach 0.
     */
    private int slideX, slideY, slideStepX = 12, slideStepY = 12;
    private boolean focused = false;
    private WidgetListener listener;
    /**
     * Stored by setAnchor and read back through the getters; -1 until set.
     */
    byte okAnchor = -1;
    byte cancelAnchor = -1;
    /**
     * Next widget in the chain; addChild appends at the tail.
     */
    Widget child;
    /**
     * Makes paintAll draw a widget that has a child and no focus; cleared once drawn.
     */
    private boolean dirty;
    private boolean fireDisabled;
    private int repeatKey;
    private long repeatStart;
    private long repeatLast;

    public abstract void init();

    public abstract void start();

    public abstract void update();

    public abstract void handleKey(int keyCode);

    public abstract boolean handlePointer(int x, int y);

    public abstract void paintSelf(Graphics g);

    public abstract void stop();

    public final void setSize(int w, int h) {
        width = w;
        height = h;
        // With w 200 and h 100, slideX 100 and slideY 50 give slideStepY = 100 / max(1, 100 / 12)
        // = 100 / 8 = 12.
        slideX = width >> 1;
        slideY = height >> 1;
        // scale the step of the shorter side so both sides finish sliding together
        if (h > w)
            slideStepX = w / Math.max(1, (slideY) / slideStepY);

        if (w > h)
            slideStepY = h / Math.max(1, (slideX) / slideStepX);
        // Only the vertical inset remains afterwards, so paintSlide starts from half the height:
        // 50 in the example.
        slideX = 0;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final byte getOkAnchor() {
        return okAnchor;
    }

    public final byte getCancelAnchor() {
        return cancelAnchor;
    }

    // true while the same key is held for less than 300 ms after it was first pressed
    protected final boolean checkRepeat(int keys) {
        // A release clears the tracked key, so the next press starts new timing.
        if (keys == 0) {
            if (repeatKey != 0)
                repeatKey = 0;
        } else if (repeatKey != 0 && repeatKey == keys) {
            long now = System.currentTimeMillis();
            if (now - repeatStart < 300L) {
                return true;
            }

            if (now - repeatLast >= 0L) {
                repeatLast = now;
            }
        } else {
            repeatKey = keys;
            repeatStart = System.currentTimeMillis();
        }
        return false;
    }

    public final void setFocused(boolean v) {
        focused = v;
    }

    public final boolean isAnimating() {
        return slideX != 0 || slideY != 0;
    }

    public final void disableFire() {
        fireDisabled = true;
    }

    /**
     * Focused widgets before the tail receive handleKey(0) before the tail gets the real code. At
     * the tail, with a listener set, 32 calls onPrevious, 64 calls onNext and 16 calls onSelect
     * unless disableFire was called; each clears the canvas keys first and skips handleKey. Every
     * other code, or every code when no listener is set, goes to handleKey.
     */
    public final void dispatchKey(int keyCode) {
        Widget node = this;
        while (node.child != null) {
            if (node.focused) {
                node.handleKey(0);
            }
            node = node.child;
        }

        if (node.listener != null) {
            if (keyCode == 32) {
                GameCanvas.canvas.resetKeys();
                node.listener.onPrevious(node);
                return;
            }

            if (keyCode == 64) {
                GameCanvas.canvas.resetKeys();
                node.listener.onNext(node);
                return;
            }

            if (!node.fireDisabled && keyCode == 16) {
                GameCanvas.canvas.resetKeys();
                node.listener.onSelect(node);
                return;
            }
        }

        node.handleKey(keyCode);
    }

    public final void setListener(WidgetListener l) {
        listener = l;
    }

    /**
     * Draws a dark and a light outline, then tiles the background across the interior; the clip
     * stays set to the interior, trimming the last partial tiles and any drawing after this call.
     */
    public static void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x222222);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xD3CDB7);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setClip(x + 2, y + 2, w - 4, h - 4);
        for (int iy = y + 2; iy <= y + h - 2; iy += 36) {
            for (int ix = x + 2; ix <= x + w - 2; ix += 36) {
                g.drawImage(backgroundImage, ix, iy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void setAnchor(byte ok, byte cancel) {
        okAnchor = ok;
        cancelAnchor = cancel;
    }

    public final void invalidate(boolean recursive) {
        dirty = true;
    }

    public final void addChild(Widget child) {
        // Every widget on the way to the tail is marked dirty, so for A -> B, adding C marks both
        // A and B.
        dirty = true;
        if (this.child != null) {
            this.child.addChild(child);
        } else {
            this.child = child;
        }
    }

    /**
     * The tail is drawn on every call and earlier widgets only when focused or dirty, in
     * head-to-tail order so the tail ends up on top.
     */
    public final void paintAll(Graphics g) {
        Widget node = this;

        while (true) {
            if (node.child == null || node.focused || node.dirty) {
                node.paintSelf(g);
                node.dirty = false;
            }

            if (node.child == null) {
                break;
            }
            node = node.child;
        }
    }

    /**
     * Only the tail is asked, and its answer is returned.
     */
    public final boolean dispatchPointer(int x, int y) {
        Widget node = this;
        while (node.child != null) {
            node = node.child;
        }

        return node.handlePointer(x, y);
    }

    public final boolean paintSlide(Graphics g) {
        // The panel stays centred while it grows: height 100 with slideY 50 draws at posY + 25
        // with height 50, and the next call with step 12 draws with height 62. True comes back
        // only once the full-size panel has been drawn.
        drawPanel(posX + (slideX >> 1), posY + (slideY >> 1), width - slideX, height - slideY, g);
        if (slideX == 0 && slideY == 0) {
            return true;
        }

        if (slideX != 0) {
            slideX -= slideStepX;
            if (slideX < 0) {
                slideX = 0;
            }
        }

        if (slideY != 0) {
            slideY -= slideStepY;
            if (slideY < 0) {
                slideY = 0;
            }
        }
        return false;
    }

    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        g.setColor(0xFFECB0);
        // Taller panels get a larger corner radius.
        int r = h > 30 ? 18 : 12;
        g.fillRoundRect(x, y, w, h, r, r);
        g.setColor(0x6F5E36);
        g.drawRoundRect(x, y, w, h, r, r);
    }

    static {
        GameCanvas.loadImageGrid("/ui/cursor_0.png", 15, 10);
        Image[] frames = GameCanvas.loadImageGrid("/ui/cursor_1.png", 10, 15);
        // cursorImage is the second image of the cursor_1 grid.
        cursorImage = frames[1];
    }
}
