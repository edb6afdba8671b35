/*
 * Draws one equipment row: a bar over an offset black shadow, the item name at the left, its count
 * at the right, and a red '*' or green '#' centered when GameWorld.settings binds the item to that
 * key. The item field carries the ItemData that ItemMenu reads back from the selected row.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;
import game.screen.GameWorld;
import game.screen.ItemData;

import javax.microedition.lcdui.Graphics;

public final class EquipItem extends MenuItem {

  private int height;
  private String name;
  private int value;
  
  public ItemData item;

  public EquipItem(final String name, final int value, final ItemData item) {

    this.name = name;
    this.value = value;

    this.item = item;

    this.height = GameCanvas.lineHeight;

  }

  public final void onLeft() {
  }

  public final void onRight() {
  }

  public final int getHeight() {
    // The extra 4 pixels cover the 3-pixel shadow below the bar plus a gap, and match the y step
    // that paint returns.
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
    g.drawString(this.name, x, y + 1, Graphics.LEFT | Graphics.TOP);

    // mark the item assigned to the '*' or '#' key
    if (this.item.minDamage != 0 && GameWorld.settings[3] == this.item.itemId) {
        g.setColor(0xff0000);
        g.drawString("*", x + (width >> 1), y + 1, Graphics.HCENTER | Graphics.TOP);
    } else if (this.item.maxDamage != 0 && GameWorld.settings[4] == this.item.itemId) {
        g.setColor(0xff00);
        g.drawString("#", x + (width >> 1), y + 1, Graphics.HCENTER | Graphics.TOP);
    }

    g.setColor(0xffffff);
    g.drawString(this.value + "", x + width, y, Graphics.RIGHT | Graphics.TOP);

    return y + this.height + 4;

  }

}
