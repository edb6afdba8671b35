package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class ChestTest {
    static final String WORLD = "game.screen.GameWorld";

    @Test
    public void fireOpensTheChestWithAKeyThenPicksUpADrop() throws Exception {
        Phone.newGame();
        // the chest at (10,9) is above the start
        quickPress(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the chest's panel", new Phone.Check() {
            public boolean holds() throws Exception {
                return "app.text.Dialog".equals(Phone.topName());
            }
        });
        assertEquals(1, Phone.element(WORLD, "itemCounts", 121));
        assertEquals(9, Phone.element(WORLD, "itemCounts", 251));
        Phone.press(Phone.FIRE);

        // a Stone dropped at (11,10) as a dying monster drops it
        Object stone = Phone.call("game.screen.ItemData", "getById", new Object[] {new Integer(201)});
        Object drop = Phone.type("game.screen.SpriteEffect").getConstructors()[0].newInstance(new Object[] {new Integer(11), new Integer(10), stone});
        Phone.call(WORLD, "addUnit", new Object[] {drop});
        quickPress(Phone.RIGHT);
        quickPress(Phone.RIGHT);
        assertEquals(11, Phone.getInt(Phone.hero(), "tileX"));
        quickPress(Phone.FIRE);
        assertEquals(1, Phone.element(WORLD, "itemCounts", 201));
        assertNull(Phone.call(WORLD, "findTalkerAt", new Object[] {new Integer(11), new Integer(10)}));
    }

    /**
     * Once the map takes keys, presses and releases a key at once, so that the game reads it exactly
     * once, and waits until the hero stands again.
     */
    private static void quickPress(int key) throws Exception {
        waitForMap();
        Phone.display().keyPressed(key);
        Phone.display().keyReleased(key);
        Phone.waitFor("the key to be read", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.canvas(), "heldKey") == 0;
            }
        });
        final int ticks = Phone.getInt(Phone.canvas(), "ticks");
        Phone.waitFor("the hero to stand", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.canvas(), "ticks") >= ticks + 2 && Phone.getInt(Phone.hero(), "state") == 0;
            }
        });
    }

    private static void waitForMap() throws Exception {
        Phone.waitFor("the map to take keys", new Phone.Check() {
            public boolean holds() throws Exception {
                Hashtable scripts = (Hashtable) Phone.get("game.screen.MapScript", "cache");
                return Phone.top() == Phone.root() && scripts != null && scripts.isEmpty() && Phone.getInt("game.screen.MapScript", "mode") == 2
                        && !((Boolean) Phone.get("game.screen.MapScript", "busy")).booleanValue() && Phone.getInt(Phone.hero(), "state") == 0;
            }
        });
    }
}
