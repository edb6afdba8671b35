package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void heroStandsWhereGameDatSaysWithTenKeys() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        assertEquals(1, Phone.getInt(Phone.WORLD, "mapId"));
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(10, Phone.getInt(hero, "tileY"));
        assertEquals(1, Phone.getInt(hero, "facing"));
        assertEquals(10, Phone.element(Phone.WORLD, "itemCounts", 251));
    }
}
