/*
 * Buys a sword from the elder's shop and sells it back, tracking money at index 0 and the sword at
 * index 101 of the world's itemCounts. openShop starts a new game and then hands off to
 * openShopOfTheElder, which RefusalTest also calls once the hero already faces the elder. select
 * moves the cursor in a named tab and reads the selected item through reflection on the top
 * screen. waitForMoney blocks until a purchase or sale has changed the money.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
    @Test
    public void elderShopSellsASwordForItsPriceAndBuysItBackAtHalf() throws Exception {
        openShop();
        // A new game starts with 500 money.
        assertEquals(500, Phone.element(Phone.WORLD, "itemCounts", 0));
        select("itemGrid", 101);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        // Waiting for the money to leave 500 makes the checks see the finished purchase, in which
        // the sword's price of 100 takes the money to 400.
        waitForMoney(500);
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 101));
        assertEquals(400, Phone.element(Phone.WORLD, "itemCounts", 0));
        // the sell tab lists what he owns
        Phone.press(Phone.RIGHT);
        // RIGHT moves the top panel's selectedIndex from 0 to 1, and waiting for that keeps the
        // next select from reading the buy tab.
        Phone.waitFor("the sell tab", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.top(), "selectedIndex") == 1;
            }
        });
        select("detailMenu", 101);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        // Selling pays back half the price, so 400 + 50 = 450 and the sword count drops to 0.
        waitForMoney(400);
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 101));
        assertEquals(450, Phone.element(Phone.WORLD, "itemCounts", 0));
    }

    /** From a new game, talks to the elder, whom the hero faces, and chooses his shop. */
    private static void openShop() throws Exception {
        Phone.newGame();
        Phone.waitForMap();
        openShopOfTheElder();
    }

    /** Talks to the elder, whom the hero faces, and chooses his shop. */
    static void openShopOfTheElder() throws Exception {
        // The screens come in the order talk text, then the elder's choice menu, then the shop
        // panel, and each wait keeps the next FIRE from landing on the screen before.
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.PagedText");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.ItemUsePanel");
    }

    /** Presses down in the shop's tab until the item is selected. */
    private static void select(String tab, int itemId) throws Exception {
        // At most ten DOWN presses are made, and if the item is not reached by then the assertion
        // below fails instead of the loop running on.
        for (int i = 0; i < 10 && selectedItem(tab) != itemId; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(itemId, selectedItem(tab));
    }

    /**
     * Reads the named tab field of the top screen and its itemList, then the itemId of the item
     * behind the list's selected entry, all by reflection through Phone.
     */
    private static int selectedItem(String tab) throws Exception {
        Object list = Phone.get(Phone.get(Phone.top(), tab), "itemList");
        return Phone.getInt(Phone.get(Phone.call(list, "getSelectedItem", new Object[0]), "item"), "itemId");
    }

    /**
     * The wait ends on any change from old, not on a particular amount, and old is final so that
     * the anonymous Check can read it.
     */
    private static void waitForMoney(final int old) throws Exception {
        Phone.waitFor("the money to change from " + old, new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.element(Phone.WORLD, "itemCounts", 0) != old;
            }
        });
    }
}
