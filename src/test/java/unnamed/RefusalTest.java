package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class RefusalTest {
    static final String WORLD = "game.screen.GameWorld";

    @Test
    public void chestWithoutKeyOrEmptiedAndShopWithoutMoneyGiveNothing() throws Exception {
        Phone.newGame();
        Phone.setElement(WORLD, "itemCounts", 251, 0);
        quickPress(Phone.UP);
        assertEquals(0, Phone.getInt(Phone.hero(), "facing"));
        Phone.press(Phone.FIRE);
        waitForTop("app.text.Dialog");
        // the offer to buy keys, which the billing stand-in answers unpaid
        Phone.press(Phone.FIRE);
        waitForMap();
        assertEquals(0, Phone.element(WORLD, "itemCounts", 121));
        assertEquals(0, Phone.element(WORLD, "itemCounts", 251));

        Phone.setElement(WORLD, "itemCounts", 251, 2);
        // the fire with nothing to open turned him to the elder, to strike
        quickPress(Phone.UP);
        Phone.press(Phone.FIRE);
        waitForTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        quickPress(Phone.FIRE);
        assertEquals(1, Phone.element(WORLD, "itemCounts", 121));
        assertEquals("the emptied chest takes no key", 1, Phone.element(WORLD, "itemCounts", 251));

        // a Bun costs 10
        Phone.setElement(WORLD, "itemCounts", 0, 5);
        quickPress(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForTop("app.text.PagedText");
        Phone.press(Phone.FIRE);
        waitForTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        waitForTop("game.screen.ItemUsePanel");
        Phone.press(Phone.FIRE);
        waitForTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        waitForTop("game.screen.ItemUsePanel");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the shop to close", new Phone.Check() {
            public boolean holds() throws Exception {
                return !"game.screen.ItemUsePanel".equals(Phone.topName());
            }
        });
        assertEquals(5, Phone.element(WORLD, "itemCounts", 0));
        assertEquals(5, Phone.element(WORLD, "itemCounts", 1));
    }

    private static void waitForTop(final String name) throws Exception {
        Phone.waitFor(name, new Phone.Check() {
            public boolean holds() throws Exception {
                return name.equals(Phone.topName());
            }
        });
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
