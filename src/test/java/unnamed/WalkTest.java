package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
    @Test
    public void arrowTurnsThenStepsOneTileWallStopsViewFollows() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        int scrollX = Phone.getInt(Phone.WORLD, "scrollX");
        Phone.quickPress(Phone.RIGHT);
        assertEquals(3, Phone.getInt(hero, "facing"));
        assertEquals(10, Phone.getInt(hero, "tileX"));
        Phone.quickPress(Phone.RIGHT);
        assertEquals(11, Phone.getInt(hero, "tileX"));
        assertEquals(10, Phone.getInt(hero, "tileY"));
        assertEquals(scrollX + 24, Phone.getInt(Phone.WORLD, "scrollX"));
        Phone.quickPress(Phone.LEFT);
        Phone.quickPress(Phone.LEFT);
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(scrollX, Phone.getInt(Phone.WORLD, "scrollX"));
        // the wall at (9,10)
        Phone.quickPress(Phone.LEFT);
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(2, Phone.getInt(hero, "facing"));
    }
}
