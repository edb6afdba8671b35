/*
 * Shows a list of items given by id, each with the count owned and its price. The player's money
 * appears on top and the selected item's description in a box below. init builds the list and must
 * run before painting or key handling, and moving the selection refreshes the description.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.text.Dialog;
import app.text.Menu;
import game.ui.item.StatItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends Widget {
   private ItemData[] listItems;
   Menu itemList;
   private Vector itemsVector;
   private Dialog descriptionLabel;

   public ItemListScreen(Vector items) {
      this.itemsVector = items;
   }

   public void init() {
      // The description box is three text lines tall and sits at the bottom; the list fills the
      // space between the money line and the box.
      int h = (GameCanvas.fontHeight + 4) * 3;
      this.descriptionLabel = new Dialog(this.posX, this.posY + this.height - h, this.width, h);
      this.itemList = new Menu(this.posX, this.posY + GameCanvas.fontHeight + 2, this.width, this.height - h - (GameCanvas.fontHeight + 2), (byte)1);
      this.listItems = new ItemData[this.itemsVector.size()];

      for(int i = 0; i < this.listItems.length; ++i) {
         // The vector must hold Short item ids; each count is read from GameWorld.itemCounts by
         // item id.
         this.listItems[i] = ItemData.getById(((Short)this.itemsVector.elementAt(i)).shortValue());
         StatItem entry = new StatItem(this.listItems[i].name, GameWorld.itemCounts[this.listItems[i].itemId], this.listItems[i].price, this.listItems[i]);
         this.itemList.addItem(entry);
      }

      if (this.listItems.length == 0) {
         this.descriptionLabel.setText("");
      } else {
         this.descriptionLabel.setText(this.listItems[0].getDescription());
      }

   }

   public void update() {
   }

   public boolean handlePointer(int x, int y) {
      // Taps in the bottom-left or bottom-right 60-pixel corner become key codes 32 and 64 for the
      // canvas.
      if (x > 0 && x < 60 && y > this.height - 60) {
         GameCanvas.canvas.pressedKey = 32;
         return true;
      } else if (x > this.width - 60 && x < this.width && y > this.height - 60) {
         GameCanvas.canvas.pressedKey = 64;
         return true;
      } else {
         return false;
      }
   }

   public void start() {
   }

   public void stop() {
   }

   public void handleKey(int key) {
      this.itemList.handleKey(key);
      // Only keys 1 and 2 move the selection, so only they refresh the description.
      if ((key == 1 || key == 2) && this.itemList != null && this.itemList.size() > 0) {
         ItemData selected = ((StatItem)this.itemList.getSelectedItem()).item;
         this.descriptionLabel.setText(selected.getDescription());
      }

   }

   public void paintSelf(Graphics g) {
      g.setColor(16777215);
      // itemCounts[0] is shown as the money amount, drawn top-left anchored.
      g.drawString(new StringBuffer().append("金钱:").append(GameWorld.itemCounts[0]).toString(), this.posX + 1, this.posY + 1, 20);
      this.itemList.paintSelf(g);
      this.descriptionLabel.paintSelf(g);
   }
}
