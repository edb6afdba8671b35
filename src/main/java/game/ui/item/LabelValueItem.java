/*
 * Draws a single-line row with a label at the left and a number right-aligned, over an offset
 * shadow and a bar that lightens when highlighted. The Skill in item is not drawn; it is kept for
 * code that reads the selected row.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;
import game.screen.Skill;

import javax.microedition.lcdui.Graphics;

public final class LabelValueItem extends MenuItem {

  private int height;
  private String label;
  private int value;
  
  public Skill item;

  public LabelValueItem(final String label, final int value, final Skill item) {

    this.label = label;
    this.value = value;

    this.item = item;

    this.height = GameCanvas.lineHeight;

  }

  public final void onLeft() {
  }

  public final void onRight() {
  }

  public final int getHeight() {
    // Adds 4 pixels for the shadow and gap; paint advances y by the same amount.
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
    g.drawString(this.value + "", x + width, y, Graphics.RIGHT | Graphics.TOP);

    return y + this.height + 4;

  }

}
