/*
 * Draws a menu row with an image at the left and a text label beside it, over an offset shadow and
 * a bar shaded by highlight.
 */
package game.ui.item;

import app.GameCanvas;
import app.text.MenuItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends MenuItem {

  private int height;
  public String label;
  private Image icon;

  public IconItem(final String label, final Image icon) {

    this.label = label;
    this.icon = icon;


    final int avatarIconHeight = icon.getHeight();
    // The bar fits the taller of icon and text: a 16-pixel icon with lineHeight 12 gives 16, while
    // a 12-pixel icon gives 12 + 2 = 14. icon must not be null, since its height is read here.
    this.height = avatarIconHeight > GameCanvas.lineHeight ? avatarIconHeight : GameCanvas.lineHeight + 2;

  }

  public final void onLeft() {
  }

  public final void onRight() {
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
          g.setColor(0x666666);
    } else {
      g.setColor(0x333333);
    }

    g.fillRect(x, y, width, this.height);

    // The icon is centered vertically in the bar, and the label starts 2 pixels past its right
    // edge.
    g.drawImage(this.icon, x + 2, y + (this.height >> 1), Graphics.LEFT | Graphics.VCENTER);

    g.setColor(0xffffff);
    g.drawString(this.label, (x + 2 + this.icon.getWidth() + 2), y + 1, Graphics.LEFT | Graphics.TOP);

    return y + this.height + 4;

  }

}
