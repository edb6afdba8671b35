/*
 * Drives a new game through three refusals and checks that the world's itemCounts array is left as
 * expected: a chest with no keys, where the key offer is declined; a chest that is already
 * emptied; and a shop purchase with too little money. Each step relies on the hero's facing and on
 * the screen stack that the step before leaves behind.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RefusalTest {
    @Test
    public void chestWithoutKeyOrEmptiedAndShopWithoutMoneyGiveNothing() throws Exception {
        Phone.newGame();
        // Index 251 is read as the key count here, so zero keys makes the chest show its purchase
        // offer instead of opening.
        Phone.setElement(Phone.WORLD, "itemCounts", 251, 0);
        Phone.quickPress(Phone.UP);
        // Asserting facing 0 after UP guards the rest of this step, which needs the hero turned
        // toward the chest.
        assertEquals(0, Phone.getInt(Phone.hero(), "facing"));
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Dialog");
        // the offer to buy keys, which the billing stand-in answers unpaid
        Phone.press(Phone.FIRE);
        Phone.waitForMap();
        // Nothing was bought or opened: item 121, which opening the chest gives, and the keys both
        // stay at zero.
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 121));
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 251));

        // With two keys, the first FIRE spends one key to open the chest and gives item 121, and
        // the quick second FIRE hits the emptied chest, so exactly one key is left.
        Phone.setElement(Phone.WORLD, "itemCounts", 251, 2);
        // the fire with nothing to open turned him to the elder, to strike
        Phone.quickPress(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.quickPress(Phone.FIRE);
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 121));
        assertEquals("the emptied chest takes no key", 1, Phone.element(Phone.WORLD, "itemCounts", 251));

        // a Bun costs 10
        Phone.setElement(Phone.WORLD, "itemCounts", 0, 5);
        // DOWN turns the hero back toward the elder before the shop is opened, because
        // openShopOfTheElder expects him to face the elder.
        Phone.quickPress(Phone.DOWN);
        ShopTest.openShopOfTheElder();
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.ItemUsePanel");
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key leaves the shop, and waiting until the panel is gone from the top
        // makes the reads below see the final counts.
        Phone.waitFor("the shop to close", new Phone.Check() {
            public boolean holds() throws Exception {
                return !"game.screen.ItemUsePanel".equals(Phone.topName());
            }
        });
        // Money of 5 is below the price of 10, so money stays 5 and item 1, the Bun, stays at its
        // starting 5.
        assertEquals(5, Phone.element(Phone.WORLD, "itemCounts", 0));
        assertEquals(5, Phone.element(Phone.WORLD, "itemCounts", 1));
    }
}
