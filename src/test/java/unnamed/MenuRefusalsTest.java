/*
 * Checks two menu refusals on a new game: an amulet from the items tab is not equipped without
 * payment, and an empty save slot in the load list does nothing.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuRefusalsTest {
    @Test
    public void unpaidAmuletAndEmptySaveSlotAreRefused() throws Exception {
        Phone.newGame();
        Phone.setElement(Phone.WORLD, "itemCounts", 105, 1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");

        // the amulet (kind 5) picked from the items tab's equipment list asks to pay first
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.TabBar");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.TabBar");
        // Slot 4 stays empty and the amulet stays in stock.
        assertEquals(0, Phone.element(Phone.WORLD, "equippedItems", 4));
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 105));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");

        // no game was saved: the first slot of the load list does nothing
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Object loadList = Phone.top();
        Phone.press(Phone.FIRE);
        Phone.sleep(500);
        // Still the same list after half a second, and the 500 money is untouched.
        assertSame(loadList, Phone.top());
        assertEquals(500, Phone.element(Phone.WORLD, "itemCounts", 0));
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 105));
    }
}
