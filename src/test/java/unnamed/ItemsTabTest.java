package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Walks the menus of a new game with the keys: a Tonic becomes the item on '*', and the sword is
 * equipped from the equipment list. Stock is set through the static itemCounts array before the
 * menu opens.
 */
public class ItemsTabTest {
    @Test
    public void tonicBecomesTheStarItemAndSwordIsEquippedFromTheList() throws Exception {
        Phone.newGame();
        // setElement boxes the value to the array's element type.
        Phone.setElement(Phone.WORLD, "itemCounts", 31, 1);
        Phone.setElement(Phone.WORLD, "itemCounts", 101, 1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.RIGHT); // the items tab

        Phone.press(Phone.FIRE); // food: Bun, Tea, Tonic
        Phone.waitTop("app.text.TabBar");
        Phone.press(Phone.DOWN);
        // Two downs go from Bun to the third entry, the Tonic.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // "use it on '*'?"
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.TabBar");
        assertEquals(31, Phone.element(Phone.WORLD, "settings", 3));
        // The choice is already in byte 3 of record 1 of the record store, not only in memory.
        assertEquals(31, Phone.record(1)[3]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // equipment: the sword
        Phone.waitTop("app.text.TabBar");
        Phone.press(Phone.FIRE); // "equip the Sword?"
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.TabBar");
        assertEquals(101, Phone.element(Phone.WORLD, "equippedItems", 0));
        // Equipping moves the sword out of stock into slot 0.
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 101));
    }
}
