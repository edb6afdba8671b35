/*
 * Shows a percentage as up to ten green blocks under a label, and left and right change it in
 * steps of 10, passing each result to GameWorld.setMode. A tick counter advanced during paint
 * makes the highlighted blocks blink with a yellow outline, or an empty placeholder when the value
 * is zero.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;
import game.screen.GameWorld;

import javax.microedition.lcdui.Graphics;

public final class PercentBarItem extends MenuItem {

    private int height;
    private String label;
    private byte value;
    private int tick;

    public PercentBarItem(final String label, final byte value) {
        // As in the other two-row items, this is (lineHeight + 1) * 2.
        this.height = GameCanvas.lineHeight + 1 << 1;
        this.label = label;
        this.value = value;
    }

    public final void onLeft() {
        // Lowering stops at 0 and raising stops at 100, which keeps the value within 0 to 100 only
        // when it starts at a multiple of 10; setMode is called even when the value did not
        // change.
        if (this.value != 0) {
            this.value -= 10;
        }
        GameWorld.setMode(this.value, false);
    }
    public final void onRight() {
        if (this.value < 100) {
            this.value += 10;
        }
        GameWorld.setMode(this.value, false);
    }
    public final int getHeight() {
        return this.height + 4;
    }
    public final int paint(final int x, final int y, int width, final boolean highlight, final Graphics g) {
        width -= 2;
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width, this.height);
        if (highlight) {
            GameCanvas.drawBox(0x666666, 0x333333, x, y, width, this.height, true, g);
        } else {
            GameCanvas.drawBox(0x333333, 0x111111, x, y, width, this.height, true, g);
        }
        g.setColor(0xffffff);
        g.drawString(this.label, x + 1, y, Graphics.LEFT | Graphics.TOP);
        int y2 = y + GameCanvas.lineHeight + 1;
        // Each 10 percent fills one block, and 10 blocks with 3-pixel gaps share the width, e.g. a
        // width of 122 becomes 120, giving blocks of (120 - 30) / 10 = 9 pixels.
        final int blockCount = this.value / 10;
        final int blockWidth = (width - 10 * 3) / 10;
        final int blockHeight = GameCanvas.lineHeight + 1;
        g.setColor(0xcc00);
        int blockX = x;
        for (int i = 0; i < blockCount; ++i) {
            g.fillRect(blockX, y2, blockWidth, blockHeight);
            // tick runs from 0 to 16 across paint calls, and the outline shows only while it is
            // below 8, so the blocks blink.
            if (highlight && this.tick < 8) {
                g.setColor(0xffff00);
                g.drawRect(blockX, y2, blockWidth - 1, blockHeight - 1);
                g.setColor(0xcc00);
            }
            blockX += blockWidth + 3;
        }
        if (++this.tick > 16) {
            this.tick = 0;
        }
        // With no blocks, a double yellow outline marks where the first block would sit, at x;
        // tick advances a second time in this paint call.
        if (blockCount == 0 && highlight) {
            if (this.tick < 8) {
                g.setColor(0xffff00);
                g.drawRect(blockX, y2, blockWidth - 1, blockHeight - 1);
                g.drawRect(blockX + 1, y2 + 1, blockWidth - 3, blockHeight - 3);
            }
            if (++this.tick > 16) {
                this.tick = 0;
            }
        }
        // The percentage text is drawn centered over the blocks.
        GameCanvas.drawText(new StringBuffer().append(this.value).append("%").toString(), x + (width >> 1), y2, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
        y2 += GameCanvas.lineHeight + 1;
        return y2 + 4;
    }
}
