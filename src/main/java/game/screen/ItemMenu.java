/*
 * Lists equipment gathered from GameWorld under a category menu and turns the selected list row
 * into an action chosen by the category row. refreshItems collects items for the values 1 to 8,
 * wraps each in an EquipItem with its count, and asks the StatusPanel host to rebuild its options.
 * onPrevious and onSelect run the same action: category 0 binds an item to the '*' or '#' key in
 * GameWorld.settings, and category 1 equips it after confirmation. Key input is forwarded to the
 * category menu, and onNext closes the screen.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.service.Checker;
import app.text.Dialog;
import app.text.Menu;
import app.text.Popups;
import app.text.TabBar;
import game.ui.item.EquipItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu extends Widget implements WidgetListener {

    Menu view;
    Menu itemList;

    TabBar itemScreen;

    Dialog messageBox;
    byte[] slotMap;
    private StatusPanel host;

    public ItemMenu(final StatusPanel host) {
        // Maps the category row selected in view to an action code; onPrevious acts only on codes
        // 0 and 1, so rows 2 and 3 (codes 9 and 10) do nothing there.
        this.slotMap = new byte[] { 0, 1, 9, 10 };
        this.host = host;
    }

    public final void init() {

        // init must run before handleKey or paintSelf, which use view without a null check.
        this.view = new Menu(this.posX, this.posY, this.width, this.height, (byte) 1);

        this.view.addTextItems(Strings.itemTypes);

    }

    public final void update() {
    }

    public final void start() {
    }

    public final void stop() {
    }


    public final void handleKey(final int key) {
        this.view.handleKey(key);
    }

    public final boolean handlePointer(final int x, final int y) {
        return false;
    }



    public final void paintSelf(final Graphics g) {

        this.view.paintSelf(g);

    }

    final void refreshItems() {

        // itemList is cleared without a null check, so it must already be assigned before this
        // runs.
        this.itemList.clear();

        // collect equipments
        Vector itemVector = null;
        // collectItems is handed the previous result each pass, starting from null, so all eight
        // passes build into one vector.
        for (byte i = 1; i <= 8; i++) {
            itemVector = GameWorld.collectItems(itemVector, i);
        }

        EquipItem[] itemArray = new EquipItem[itemVector.size()];
        for (int i = 0; i < itemVector.size(); i++) {
            ItemData itemData = (ItemData)itemVector.elementAt(i);
            // The displayed count is looked up by item id in GameWorld.itemCounts rather than read
            // from ItemData.
            itemArray[i] = new EquipItem(itemData.name, GameWorld.itemCounts[itemData.itemId], itemData);
        }

        this.itemList.addItems(itemArray);

        // Keeps the selection inside a shrunken list, e.g. index 5 after the list drops to 4
        // entries becomes 3; an empty list gives -1.
        if (this.itemList.getSelectedIndex() >= this.itemList.size()) {
            this.itemList.setSelected(this.itemList.size() - 1);
        }

        this.host.rebuildOptions();

    }

    public final void onPrevious(final Widget widget) {

        // With no list or an empty one there is nothing to act on, so getSelectedItem below is
        // never reached on an empty list.
        if (this.itemList == null || this.itemList.size() == 0) {
            return;
        }

        if (widget == this.itemScreen) {

            switch (this.slotMap[this.view.getSelectedIndex()]) {

            case 0:

                final ItemData itemData = ((EquipItem)this.itemList.getSelectedItem()).item;
                // An item with nonzero minDamage is offered the '*' key and stored in settings[3];
                // otherwise a nonzero maxDamage offers '#' and settings[4]. A showPanel result of
                // -1 counts as a refusal. EquipItem.paint reads the same two slots to mark the
                // bound item.
                if (itemData.minDamage != 0) {
                    if (Popups.showPanel("要设置为'#r*#'键使用吗？", (byte)0, (byte)1, Popups.POS_MIDDLE) != -1) {
                        GameWorld.settings[3] = (byte)itemData.itemId;
                    }
                } else if (itemData.maxDamage != 0 && Popups.showPanel("要设置为'#r＃#'键使用吗？", (byte)0, (byte)1, Popups.POS_MIDDLE) != -1) {
                    GameWorld.settings[4] = (byte)itemData.itemId;
                }
                // Settings are saved after either branch, even when the player refuses or neither
                // damage field is set.
                GameWorld.saveSettings();
                break;

            case 1:

                final ItemData item = ((EquipItem)this.itemList.getSelectedItem()).item;
                if (item.canEquip(GameWorld.hero)) {

                    // Kinds 5 and up are gated by GameWorld.inBattle: while it is false the player
                    // is asked to enable those slots, and only a Checker.check result of 2 sets it
                    // true; nothing is equipped on this path.
                    if (item.kind >= 5 && !GameWorld.inBattle) {
                        if (Popups.showPanel("护心镜、护手、护腿、护符等4个装备位置为增值服务项，尚未开通，是否现在开通？", (byte)0, (byte)1, Popups.POS_TOP) != -1) {
                            if (Checker.check((byte)18, GameCanvas.canvas.midlet) == 2) {
                                GameWorld.inBattle = true;
                            }
                        }
                    } else {
                        if (Popups.showPanel("要装备#r" + item.name + "#" + "吗？", (byte)0, (byte)1, Popups.POS_MIDDLE) != -1) {
                            GameWorld.equipItem(item.itemId);

                            // Equipping changes the list, so it is rebuilt and its selection
                            // clamped before the description is read from the new selection.
                            this.refreshItems();

                            if (this.itemList.size() != 0) {
                                final ItemData selectedItem = ((EquipItem)this.itemList.getSelectedItem()).item;
                                this.messageBox.setText(selectedItem.getDescription());
                            } else {
                                this.messageBox.setText("");
                            }

                            GameWorld.updateHpBar();
                            GameWorld.updateMpBar();
                        }
                    }
                } else {
                    Popups.showPanel("没有达到装备该物品的条件！", (byte)0, (byte)-1, Popups.POS_MIDDLE);
                }
                break;

            }

        }
    }
    public final void onSelect(final Widget widget) {
        // Selecting a row does the same as the previous action.
        this.onPrevious(widget);
    }
    public final void onNext(final Widget widget) {
        // Only the item screen closes the whole screen; other widgets are ignored.
        if (widget == this.itemScreen) {
            GameCanvas.canvas.popScreen();
        }
    }
}
