/*
 * Draws a single-line row with a label at the left, the level centered, and a gold amount at the
 * right followed by 钱. level and item are public, so code holding the selected row can read them.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;
import game.screen.ItemData;

import javax.microedition.lcdui.Graphics;

public final class StatItem extends MenuItem {

  private int height;
  private String label;
  public int level;
  private int gold;
  
  public ItemData item;

  public StatItem(final String label, final int level, final int gold, final ItemData item) {

    this.label = label;
    this.level = level;
    this.gold = gold;

    this.item = item;

    this.height = GameCanvas.lineHeight;

  }

  public final void onLeft() {
  }

  public final void onRight() {
  }

  public final int getHeight() {
    // 4 extra pixels for the shadow and gap, matching the y that paint returns.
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
      g.setColor(0x666666);
    } else {
      g.setColor(0x333333);
    }
    g.fillRect(x, y, width, this.height);

    g.setColor(0xffffff);
    g.drawString(this.label, x, y + 1, Graphics.LEFT | Graphics.TOP);

    // The level is centered in the reduced width, e.g. x 0 and width 100 (98 after the cut) puts
    // it at 49.
    g.drawString(this.level + "", x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
    g.drawString(this.gold + "" + "钱", x + width, y, Graphics.RIGHT | Graphics.TOP);

    return y + this.height + 4;

  }

}
