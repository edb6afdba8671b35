/*
 * Walks the hero onto the exit of map 1 to reach map 2, then through map 2's exit back, checking
 * where he arrives each time.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapJumpTest {
    @Test
    public void exitTileLeadsToMapTwoAndItsExitBack() throws Exception {
        Phone.newGame();
        // One press before the six that cover the walk from column 10 to 16.
        Phone.quickPress(Phone.RIGHT);
        // from (10,10) to the exit at (16,10)
        for (int i = 0; i < 6; i++) {
            Phone.quickPress(Phone.RIGHT);
        }
        waitForMap(2);
        assertEquals(2, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(7, Phone.getInt(Phone.hero(), "tileY"));
        // map 2's exit is left of the arrival
        Phone.quickPress(Phone.LEFT);
        Phone.quickPress(Phone.LEFT);
        waitForMap(1);
        // Back on map 1 at (15,10), one tile left of the exit taken.
        assertEquals(15, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(10, Phone.getInt(Phone.hero(), "tileY"));
    }

    /**
     * mapId changes first; waitForMap then waits until the new map's scripts are done and it takes
     * keys.
     */
    private static void waitForMap(final int id) throws Exception {
        Phone.waitFor("map " + id, new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.WORLD, "mapId") == id;
            }
        });
        Phone.waitForMap();
    }
}
