/*
 * Checks walking from a new game. The first arrow press only turns the hero, the second moves one
 * tile, scrollX follows by the 24-pixel tile width, and a wall blocks a step. It then jumps the
 * hero so the view moves, and compares the map buffer's pixels with the tile images.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
    @Test
    public void arrowTurnsThenStepsOneTileWallStopsViewFollows() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        // A baseline is kept because the scroll checks are relative: one step right adds 24, and
        // stepping back restores it.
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

        // a jump of the view from a place between tiles redraws the map buffer on the tile grid
        assertTrue(Phone.getInt(Phone.WORLD, "tileOffsetX") != 0);
        Phone.placeHero(13, 13, 1);
        Object buffer = Phone.get(Phone.WORLD, "mapBuffer");
        Object[] rows = (Object[]) Phone.get(Phone.WORLD, "tiles");
        Object[] images = (Object[]) Phone.get("game.screen.MapLoader", "tileImages");
        int col = Phone.getInt(Phone.WORLD, "cameraCol"), row = Phone.getInt(Phone.WORLD, "cameraRow");
        // The loops run from the buffer's top-left tile (cameraCol, cameraRow) to the map's edge.
        // Cell (c, r) is checked at its bottom-right pixel, for example c=2 and r=1 gives (71, 47)
        // against (23, 23) of the tile image.
        for (int r = 0; row + r < rows.length; r++) {
            for (int c = 0; col + c < ((byte[]) rows[0]).length; c++) {
                // Only the low seven bits are used as the index into tileImages and tileHeights.
                int tile = ((byte[]) rows[row + r])[col + c] & 0x7f;
                // boxes and taller tiles are drawn over the buffer
                if (Phone.element(Phone.WORLD, "tileHeights", tile) == 24) {
                    assertEquals("tile " + (col + c) + "," + (row + r), pixel(images[tile], 23, 23), pixel(buffer, c * 24 + 23, r * 24 + 23));
                }
            }
        }
    }

    /**
     * Reads one pixel through MIDP's Image.getRGB, using offset 0 and scan length 1 for a 1x1
     * region at (x, y).
     */
    private static int pixel(Object image, int x, int y) throws Exception {
        int[] rgb = new int[1];
        Phone.call(image, "getRGB", new Object[] {rgb, new Integer(0), new Integer(1), new Integer(x), new Integer(y), new Integer(1), new Integer(1)});
        return rgb[0];
    }
}
