/*
 * Inventory screen that shows the money count, a menu of every owned item and a description box
 * for the selected item. init builds both widgets and fills the list from GameWorld.itemCounts, so
 * it must run before handleKey or paintSelf. Key presses move the selection and then refresh the
 * description, and the listener callbacks are empty.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.text.Dialog;
import app.text.Menu;
import game.ui.item.StatItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainScreen extends Widget implements WidgetListener {

    Menu itemList;
    Dialog descriptionBox;
    private ItemData[] slots;


    public final void init() {
        // The box is three text lines tall, each the font height plus 4 pixels of padding, so a
        // 12-pixel font gives (12 + 4) * 3 = 48.
        int dialogHeight = (GameCanvas.fontHeight + 4) * 3;
        this.descriptionBox = new Dialog(
                posX, posY + height - dialogHeight, width, dialogHeight);
        // The list starts one text line plus 2 pixels below the top, which leaves room for the
        // money line drawn in paintSelf. It fills the height between that line and the description
        // box.
        this.itemList = new Menu(
                posX,
                posY + GameCanvas.fontHeight + 2,
                width,
                height - dialogHeight - (GameCanvas.fontHeight + 2),
                (byte) 1);
        // collect the ids of all items the player owns (index 0 is money)
        Vector vector = new Vector();
        // Ids are wrapped as Short because Vector holds only objects. Any id with a zero count is
        // left out.
        for (short i = 1; i < GameWorld.itemCounts.length; i++) {
            if (GameWorld.itemCounts[i] != 0) {
                vector.addElement(new Short(i));
            }
        }
        this.slots = new ItemData[vector.size()];
        for (int i = 0; i < this.slots.length; i++) {
            slots[i] = ItemData.getById(
                    ((Short) vector.elementAt(i)).shortValue());
            // Each entry shows the owned count and half the price, using integer division, so a
            // price of 25 shows 12.
            StatItem statItem = new StatItem(
                    slots[i].name,
                    GameWorld.itemCounts[(slots[i]).itemId],
                    slots[i].price / 2,
                    slots[i]);
            this.itemList.addItem(statItem);
        }

        // With nothing owned the box is blanked. Otherwise it starts with the description of the
        // first slot.
        if (slots.length == 0) {
            descriptionBox.setText("");
        } else {
            descriptionBox.setText(slots[0].getDescription());
        }
    }

    public final void onPrevious(Widget sender) {
    }

    public final void onNext(Widget sender) {
    }

    public final void onSelect(Widget sender) {
    }

    public final void update() {
    }

    public final void stop() {
    }

    public final void start() {
    }

    public final boolean handlePointer(int x, int y) {
        // Taps less than 60 pixels from the left or right edge and within 60 pixels of the bottom
        // return true without any action. Any other tap is not consumed.
        if (x > 0 && x < 60 && y > height - 60) {
            return true;
        } else if (x > width - 60 && x < width && y > height - 60) {
            return true;
        }
        return false;
    }

    public final void handleKey(int key) {
        itemList.handleKey(key);
        if ((key == 1 || key == 2) && itemList != null && itemList.size() > 0) {
            // The cast requires the StatItem entries that init adds.
            ItemData item = ((StatItem) itemList.getSelectedItem()).item;
            descriptionBox.setText(item.getDescription());
        }
    }

    public final void paintSelf(Graphics g) {
        // White text. The figure after the label is index 0 of GameWorld.itemCounts.
        g.setColor(0xFFFFFF);
        g.drawString(
                new StringBuffer()
                        .append("金钱:")
                        .append(GameWorld.itemCounts[0])
                        .toString(),
                posX + 1, posY + 1, Graphics.TOP | Graphics.LEFT);
        itemList.paintSelf(g);
        descriptionBox.paintSelf(g);
    }
}
