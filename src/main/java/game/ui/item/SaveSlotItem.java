/*
 * Draws one save slot as a three-row box of five strings, with a placeholder reading no save when
 * no slot data is given.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;

import javax.microedition.lcdui.Graphics;

public final class SaveSlotItem extends MenuItem {

  private int rowHeight;
  private String[] labels;

  public SaveSlotItem(final String[] info) {

    this.rowHeight = (GameCanvas.lineHeight + 1) * 3;

    // A null info becomes five strings so paint can index 0 to 4; a non-null info is used as given
    // and must hold at least five entries.
    if (info == null) {
        this.labels = new String[5];
      this.labels [0] = "无存档";
      this.labels [1] = "";
      this.labels [2] = "";
      this.labels [3] = "";
      this.labels [4] = "";
    } else {
        this.labels = info;
    }

  }

  public final void onLeft() {
  }

  public final void onRight() {
  }

  public final int getHeight() {
    return this.rowHeight + 4;
  }

  /**
   * Unlike the other items, the width is used in full, not reduced by 2.
   */
  public final int paint(final int x, final int y, final int width, final boolean highlight, final Graphics g) {

    // draw shadow
    g.setColor(0);
    g.fillRect(x + 3, y + 3, width, this.rowHeight);

    // draw background
    if (highlight) {
      GameCanvas.drawBox(0x666666, 0x333333, x, y, width, this.rowHeight, true, g);
    } else {
      GameCanvas.drawBox(0x333333, 0x111111, x, y, width, this.rowHeight, true, g);
    }

    g.setColor(0xffffff);
    // Row 1 shows labels[0] at the left; row 2 pairs labels[2] on the left with labels[1] on the
    // right; row 3 pairs labels[4] on the left with labels[3] on the right.
    g.drawString(this.labels[0], x + 1, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(this.labels[2], x + 1, y + GameCanvas.lineHeight + 1, Graphics.LEFT | Graphics.TOP);
    g.drawString(this.labels[1], (x + width - 1), (y + GameCanvas.lineHeight + 1), Graphics.RIGHT | Graphics.TOP);
    g.drawString(this.labels[4], x + 1, y + (GameCanvas.lineHeight + 1) * 2, Graphics.LEFT | Graphics.TOP);
    g.drawString(this.labels[3], (x + width - 1), y + (GameCanvas.lineHeight + 1) * 2, Graphics.RIGHT | Graphics.TOP);

    // Returns the same step as getHeight: three rows of lineHeight + 1 plus 4.
    return y + (GameCanvas.lineHeight + 1) * 3 + 4;

  }

}
