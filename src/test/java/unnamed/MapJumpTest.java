package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class MapJumpTest {
    @Test
    public void exitTileLeadsToMapTwoAndItsExitBack() throws Exception {
        Phone.newGame();
        quickPress(Phone.RIGHT);
        // from (10,10) to the exit at (16,10)
        for (int i = 0; i < 6; i++) {
            quickPress(Phone.RIGHT);
        }
        waitForMap(2);
        assertEquals(2, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(7, Phone.getInt(Phone.hero(), "tileY"));
        // map 2's exit is left of the arrival
        quickPress(Phone.LEFT);
        quickPress(Phone.LEFT);
        waitForMap(1);
        assertEquals(15, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(10, Phone.getInt(Phone.hero(), "tileY"));
    }

    private static void waitForMap(final int id) throws Exception {
        Phone.waitFor("map " + id, new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt("game.screen.GameWorld", "mapId") == id;
            }
        });
        waitForMap();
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
