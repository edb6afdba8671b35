/*
 * Drives a new game through the Phone helpers, which open the elder's shop and then tap screen
 * points. Each tap is checked by waiting for the expected top screen and reading the item count or
 * the hero's fields. Each tap waits for the previous screen to settle first, because a tap acts on
 * whatever screen is on top.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest {
    @Test
    public void aTapOnTheGridActsAsItsKey() throws Exception {
        Phone.newGame();
        Phone.waitForMap();
        // a tap in a menu that runs by itself acts as its soft key at once
        ShopTest.openShopOfTheElder();
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.tap(120, 300);
        Phone.waitTop("game.screen.ItemUsePanel");
        // The pause before the checks shows that this tap leaves the panel on top and the first
        // item count at 500.
        Phone.sleep(300);
        assertEquals("game.screen.ItemUsePanel", Phone.topName());
        assertEquals(500, Phone.element(Phone.WORLD, "itemCounts", 0));
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        // A tap further left on the same row lowers the first item count by 10, from 500 to 490.
        Phone.tap(30, 300);
        Phone.waitTop("game.screen.ItemUsePanel");
        assertEquals(490, Phone.element(Phone.WORLD, "itemCounts", 0));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMap();
        // As with an arrow key, the first tap only turns the hero to facing 3, and a second tap at
        // the same point steps to tileX 11.
        Phone.tap(200, 100);
        assertEquals(3, Phone.getInt(Phone.hero(), "facing"));
        Phone.tap(200, 100);
        Phone.waitFor("the hero to step right", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.hero(), "tileX") == 11;
            }
        });
        assertEquals(10, Phone.getInt(Phone.hero(), "tileY"));
        Phone.sleep(500);
        Phone.tap(40, 300);
        Phone.waitFor("the game menu", new Phone.Check() {
            public boolean holds() throws Exception {
                return "game.screen.MainMenuPanel".equals(Phone.topName());
            }
        });
    }
}
