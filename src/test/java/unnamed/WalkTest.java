package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class WalkTest {
    static final String WORLD = "game.screen.GameWorld";

    @Test
    public void arrowTurnsThenStepsOneTileWallStopsViewFollows() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        int scrollX = Phone.getInt(WORLD, "scrollX");
        quickPress(Phone.RIGHT);
        assertEquals(3, Phone.getInt(hero, "facing"));
        assertEquals(10, Phone.getInt(hero, "tileX"));
        quickPress(Phone.RIGHT);
        assertEquals(11, Phone.getInt(hero, "tileX"));
        assertEquals(10, Phone.getInt(hero, "tileY"));
        assertEquals(scrollX + 24, Phone.getInt(WORLD, "scrollX"));
        quickPress(Phone.LEFT);
        quickPress(Phone.LEFT);
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(scrollX, Phone.getInt(WORLD, "scrollX"));
        // the wall at (9,10)
        quickPress(Phone.LEFT);
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(2, Phone.getInt(hero, "facing"));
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
