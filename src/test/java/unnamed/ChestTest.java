/*
 * Drives a new game through the emulator to open a chest with fire and then pick up a ground drop.
 * Phone sends the keys and reads GameWorld's static arrays by name to check what ended up in
 * stock.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChestTest {
    @Test
    public void fireOpensTheChestWithAKeyThenPicksUpADrop() throws Exception {
        Phone.newGame();
        // the chest at (10,9) is above the start
        Phone.quickPress(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the chest's panel", new Phone.Check() {
            public boolean holds() throws Exception {
                return "app.text.Dialog".equals(Phone.topName());
            }
        });
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 121));
        // Nine of item 251, one fewer than the ten a new game starts with.
        assertEquals(9, Phone.element(Phone.WORLD, "itemCounts", 251));
        Phone.press(Phone.FIRE);

        // a Stone dropped at (11,10) as a dying monster drops it
        Object stone = Phone.call("game.screen.ItemData", "getById", new Object[] {new Integer(201)});
        // The drop is built from the first declared constructor, given the tile (11,10) and the
        // Stone.
        Object drop = Phone.type("game.screen.SpriteEffect").getConstructors()[0].newInstance(new Object[] {new Integer(11), new Integer(10), stone});
        Phone.call(Phone.WORLD, "addUnit", new Object[] {drop});
        Phone.quickPress(Phone.RIGHT);
        Phone.quickPress(Phone.RIGHT);
        // After two right presses the hero is expected on the drop's column.
        assertEquals(11, Phone.getInt(Phone.hero(), "tileX"));
        Phone.quickPress(Phone.FIRE);
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 201));
        // Once picked up, no unit is left at (11,10).
        assertNull(Phone.call(Phone.WORLD, "findTalkerAt", new Object[] {new Integer(11), new Integer(10)}));
    }
}
