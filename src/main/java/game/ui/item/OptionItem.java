/*
 * Draws a two-line row with a label above one option from a fixed list, and lets left and right
 * cycle through the options. Each step sends the matching entry of values to
 * GameWorld.setDifficulty, so options and values must be parallel arrays of equal length. When
 * highlighted, arrows are drawn on either side of the current option.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;
import game.screen.GameWorld;

import javax.microedition.lcdui.Graphics;

public final class OptionItem extends MenuItem {

  private int height;
  private String label;
  private String[] options;
  private int[] values;
  private int index;

  public OptionItem(final String label, final String[] options, final int[] values) {

    // Addition binds tighter than the shift, so this is (lineHeight + 1) * 2, two text rows;
    // lineHeight 12 gives 26.
    this.height = GameCanvas.lineHeight + 1 << 1;
    this.label = label;
    this.options = options;
    this.values = values;

  }

  /**
   * Shows the option whose value matches; if none matches, the current index is kept, and it
   * starts at 0.
   */
  public final void selectValue(final int value) {
    for (int i = 0; i < this.values.length; i++) {
      if (this.values[i] == value) {
        this.index = i;
        break;
      }
    }
  }

  public final void onLeft() {
    // Moving left from the first option wraps to the last, e.g. index 0 of 3 becomes 2; the value
    // is narrowed to a byte for setDifficulty.
    this.index--;
    if (this.index < 0) {
      this.index = this.values.length - 1;
    }
    GameWorld.setDifficulty((byte)this.values[this.index], false);
  }
  public final void onRight() {
    // Moving right past the last option wraps back to index 0.
    this.index++;
    if (this.index == this.values.length) {
      this.index = 0;
    }
    GameWorld.setDifficulty((byte)this.values[this.index], false);
  }
  public final int getHeight() {
    return this.height + 4;
  }
  public final int paint(final int x, final int y, int width, final boolean highlight, final Graphics g) {

    // decrease width
    width -= 2;

    // draw shadow
    g.setColor(0);
    g.fillRect(x + 3, y + 3, width, this.height);

    // draw background
    if (highlight) {
      GameCanvas.drawBox(0x666666, 0x333333, x, y, width, this.height, true, g);
    } else {
      GameCanvas.drawBox(0x333333, 0x111111, x, y, width, this.height, true, g);
    }

    g.setColor(0xffffff);
    g.drawString(this.label, x + 1, y, Graphics.LEFT | Graphics.TOP);
    int y2 = y + GameCanvas.lineHeight + 1;
    final int centerX = x + (width >> 1);
    GameCanvas.drawText(this.options[this.index], centerX, y2, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
    if (highlight) {
      // Each arrow is a 12-pixel-wide triangle whose tip lies 64 pixels from the center; a copy
      // shifted by one pixel is drawn first as its shadow.
      final int leftTipX = centerX - 64;
      final int tipY = y2 + GameCanvas.textOffset;
      final int leftBaseX = leftTipX + 12;
      final int bottomY = y2 + GameCanvas.lineHeight;
      g.setColor(4473924);
      g.fillTriangle(leftTipX + 1, tipY + 1, leftBaseX + 1, y2 + 1, leftBaseX + 1, bottomY + 1);
      g.setColor(8947848);
      g.fillTriangle(leftTipX, tipY, leftBaseX, y2, leftBaseX, bottomY);
      final int rightTipX = centerX + 64;
      final int rightBaseX = rightTipX - 12;
      g.setColor(4473924);
      g.fillTriangle(rightTipX - 1, tipY + 1, rightBaseX - 1, y2 + 1, rightBaseX - 1, bottomY + 1);
      g.setColor(8947848);
      g.fillTriangle(rightTipX, tipY, rightBaseX, y2, rightBaseX, bottomY);
    }
    y2 += GameCanvas.lineHeight + 1;
    // y2 has moved down two rows, so the result equals y plus getHeight().
    return y2 + 4;

  }

}
