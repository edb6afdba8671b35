/*
 * Runs a two-tab trading screen over a shared stock array. The first tab buys the selected entry
 * for its full price, and the second sells owned items back for half price. Each tab opens a
 * centred quantity menu whose rows are disabled in advance from the money or stock on hand. The
 * choice is then applied through GameWorld, and the row's displayed count is updated.
 * GameWorld.itemCounts serves as the wallet at index 0 and as the stock of each item at that
 * item's id.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.text.Menu;
import app.text.TabBar;
import game.ui.item.StatItem;

import java.util.Vector;

/**
 * Listens to itself and to both tabs, but only events whose source is the panel itself trigger any
 * action.
 */
public final class ItemUsePanel extends TabBar implements WidgetListener {
    private ItemListScreen itemGrid;  // 购买物品列表
    private MainScreen detailMenu;  // 出售物品列表

    /**
     * The given vector feeds only the first tab; the second tab is built with no arguments.
     */
    public ItemUsePanel(Vector items) {
        setAnchor((byte)0, (byte)1);
        setListener(this);
        itemGrid = new ItemListScreen(items);
        addTab(Strings.tradeOptions[0], itemGrid);
        itemGrid.init();
        itemGrid.setListener(this);
        detailMenu = new MainScreen();
        addTab(Strings.tradeOptions[1], detailMenu);
        detailMenu.init();
        detailMenu.setListener(this);
    }

    /**
     * Empty, because all setup happens in the constructor.
     */
    public final void init() {
    }

    /**
     * Confirm action: dispatches on the active tab's type, buying from the first tab or selling
     * from the second.
     */
    public final void onPrevious(Widget source) {
        if (source == this) {
            Widget activeTab;
            if ((activeTab = getSelected()) instanceof ItemListScreen) {
                ItemListScreen widget = this.itemGrid;
                // An absent or empty list skips the dialog but still falls through to
                // re-initialising the second tab below.
                if (widget.itemList != null && widget.itemList.size() != 0) {
                    int choice;
                    // The dialog is 5/8 of the view in each dimension and centred: a view 240 wide
                    // gives 120 + 30 = 150 wide at x = (240 - 150) >> 1 = 45.
                    int panelWidth = (GameWorld.viewWidth >> 1) + (GameWorld.viewWidth >> 3);
                    int panelHeight = (GameWorld.viewHeight >> 1) + (GameWorld.viewHeight >> 3);
                    Menu confirmMenu = new Menu((GameWorld.viewWidth - panelWidth) >> 1, (GameWorld.viewHeight - panelHeight) >> 1, panelWidth, panelHeight, (byte)0);
                    confirmMenu.addTextItems(Strings.buyCounts);
                    confirmMenu.setAnchor((byte)0, (byte)1);
                    // With 40 money and a price of 10, the first test passes but 40 fails price *
                    // 5 = 50, so rows 1 and 2 are disabled and only the single purchase stays
                    // open.
                    ItemData itemData = ((StatItem)widget.itemList.getSelectedItem()).item;
                    // 金钱不足时禁用对应的购买数量
                    if (GameWorld.itemCounts[0] < itemData.price) {
                        confirmMenu.setItemDisabled(0, true);
                        confirmMenu.setItemDisabled(1, true);
                        confirmMenu.setItemDisabled(2, true);
                    } else if (GameWorld.itemCounts[0] < itemData.price * 5) {
                        confirmMenu.setItemDisabled(1, true);
                        confirmMenu.setItemDisabled(2, true);
                    } else if (GameWorld.itemCounts[0] < itemData.price * 10) {
                        confirmMenu.setItemDisabled(2, true);
                    }

                    // Rows 0, 1 and 2 buy 1, 5 or 10, and the cost of price times quantity is
                    // taken from index 0; any other result, such as a cancel, changes nothing.
                    if ((choice = Menu.run(confirmMenu)) == 0) {
                        GameWorld.addItem(itemData.itemId, 1);
                        GameWorld.itemCounts[0] -= itemData.price;
                    } else if (choice == 1) {
                        GameWorld.addItem(itemData.itemId, 5);
                        GameWorld.itemCounts[0] -= itemData.price * 5;
                    } else if (choice == 2) {
                        GameWorld.addItem(itemData.itemId, 10);
                        GameWorld.itemCounts[0] -= itemData.price * 10;
                    }

                    // Any non-negative result copies the item's current stock into the row's shown
                    // value, so it reads the new total.
                    if (choice >= 0) {
                        ((StatItem)widget.itemList.getSelectedItem()).level = GameWorld.itemCounts[itemData.itemId];
                    }
                }

                // Runs after every buy attempt, cancelled or not, so the second tab is
                // re-initialised each time.
                detailMenu.init();
            } else if (activeTab instanceof MainScreen) {
                MainScreen widget = this.detailMenu;
                if (widget.itemList == null || widget.itemList.size() == 0) {
                    return;
                }

                int panelWidth = (GameWorld.viewWidth >> 1) + (GameWorld.viewWidth >> 3);
                int panelHeight = (GameWorld.viewHeight >> 1) + (GameWorld.viewHeight >> 3);
                Menu dialog = new Menu((GameWorld.viewWidth - panelWidth) >> 1, (GameWorld.viewHeight - panelHeight) >> 1, panelWidth, panelHeight, (byte)0);
                dialog.addTextItems(Strings.sellCounts);
                dialog.setAnchor((byte)0, (byte)1);
                ItemData itemData = ((StatItem)widget.itemList.getSelectedItem()).item;
                // Rows are disabled by stock on hand: holding 3 leaves only the single sale open,
                // and holding 0 disables rows 0 to 2.
                if (GameWorld.itemCounts[itemData.itemId] < 1) {
                    dialog.setItemDisabled(0, true);
                    dialog.setItemDisabled(1, true);
                    dialog.setItemDisabled(2, true);
                } else if (GameWorld.itemCounts[itemData.itemId] < 5) {
                    dialog.setItemDisabled(1, true);
                    dialog.setItemDisabled(2, true);
                } else if (GameWorld.itemCounts[itemData.itemId] < 10) {
                    dialog.setItemDisabled(2, true);
                }

                int choice;
                // The refund halves the price with integer division before multiplying: a price of
                // 15 gives 7 per unit, so selling 5 pays 35, not 37. Row 3 sells the whole stack
                // and zeroes the count directly without calling removeItem.
                if ((choice = Menu.run(dialog)) == 0) {
                    GameWorld.removeItem(itemData.itemId, 1);
                    GameWorld.itemCounts[0] += itemData.price / 2;
                } else if (choice == 1) {
                    GameWorld.removeItem(itemData.itemId, 5);
                    GameWorld.itemCounts[0] += itemData.price / 2 * 5;
                } else if (choice == 2) {
                    GameWorld.removeItem(itemData.itemId, 10);
                    GameWorld.itemCounts[0] += itemData.price / 2 * 10;
                } else if (choice == 3) {
                    GameWorld.itemCounts[0] += itemData.price / 2 * GameWorld.itemCounts[itemData.itemId];
                    GameWorld.itemCounts[itemData.itemId] = 0;
                }

                // 卖光后从列表移除并刷新描述
                if (GameWorld.itemCounts[itemData.itemId] == 0) {
                    // Removing the last row can leave the selected index equal to size, one past
                    // the end, so reset is called before the selection is read again.
                    widget.itemList.removeItem(widget.itemList.getSelectedIndex());
                    if (widget.itemList.getSelectedIndex() >= widget.itemList.size()) {
                        widget.itemList.reset();
                    }

                    if (widget.itemList.size() > 0) {
                        ItemData nextItem = ((StatItem)widget.itemList.getSelectedItem()).item;
                        widget.descriptionBox.setText(nextItem.getDescription());
                    } else {
                        widget.descriptionBox.setText("");
                    }
                } else {
                    ((StatItem)widget.itemList.getSelectedItem()).level = GameWorld.itemCounts[itemData.itemId];
                }
            }
        }

    }

    /**
     * Back action: pops this screen off the canvas stack, only for events from the panel itself.
     */
    public final void onNext(Widget source) {
        if (source == this) {
            GameCanvas.canvas.popScreen();
        }

    }

    /**
     * Selecting behaves exactly like the confirm action.
     */
    public final void onSelect(Widget source) {
        onPrevious(source);
    }

    /**
     * Treats 60-pixel squares at the bottom corners as soft keys, with the left square confirming
     * and the right going back. On a 240x320 panel, (30, 300) confirms, (200, 300) goes back, and
     * (120, 300) returns false. x = 0 counts as outside the left square.
     */
    public final boolean handlePointer(int x, int y) {
        if (x > 0 && x < 60 && y > this.height - 60) {
            this.onPrevious(this);
            return true;
        } else if (x > this.width - 60 && x < this.width && y > this.height - 60) {
            this.onNext(this);
            return true;
        } else {
            return false;
        }
    }
}
