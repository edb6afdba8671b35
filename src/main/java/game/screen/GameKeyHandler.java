/*
 * Widget that forwards key presses and painting to the item list and message box held by the
 * ItemMenu it wraps. Its lifecycle methods do nothing, and pointer input is never consumed.
 */
package game.screen;

import app.Widget;
import game.ui.item.EquipItem;

import javax.microedition.lcdui.Graphics;

final class GameKeyHandler extends Widget {

    private final ItemMenu game;

    GameKeyHandler(ItemMenu game) {
        this.game = game;
    }

    public final void init() {}

    public final void update() {}

    public final void stop() {}

    public final void start() {}

    public final boolean handlePointer(int x, int y) {
        return false;
    }

    public final void handleKey(int key) {
        game.itemList.handleKey(key);
        // show the description of the newly selected item
        if ((key == 1 || key == 2) && game.itemList.size() > 0) {
            // Only keys 1 and 2 refresh the description. The size check stops getSelectedItem from
            // being read on an empty list, and the cast requires every entry to be an EquipItem.
            ItemData item = ((EquipItem) game.itemList.getSelectedItem()).item;
            game.messageBox.setText(item.getDescription());
        }
    }

    public final void paintSelf(Graphics g) {
        game.itemList.paintSelf(g);
        game.messageBox.paintSelf(g);
    }
}
