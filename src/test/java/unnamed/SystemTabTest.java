/*
 * Walks the system tab of the main menu from top to bottom: save, load, volume, speed and back to
 * the title. After a save, the test changes money, Buns and HP, and the load must restore them
 * along with the position. Each setting change must reach both the world's settings array and
 * stored record 1. openSystemTab opens the menu and moves one tab left, and the DOWN presses
 * between steps rely on the cursor staying on the entry last used.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SystemTabTest {
    @Test
    public void saveLoadVolumeSpeedAndBackToTitle() throws Exception {
        Phone.newGame();
        // HP is noted before the save so the load can be checked against it.
        int hp = Phone.getInt(Phone.hero(), "hp");
        openSystemTab();
        Phone.press(Phone.FIRE); // save, into the first slot
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Dialog"); // "saved"
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.MainMenuPanel");
        // The first element of record 2 must read 1 once the save into the first slot is written.
        assertEquals(1, Phone.record(2)[0]);

        // Money, Buns and HP are changed after saving so that the load has something to undo.
        Phone.setElement(Phone.WORLD, "itemCounts", 0, 12345);
        Phone.setElement(Phone.WORLD, "itemCounts", 1, 0);
        Phone.set(Phone.hero(), "hp", new Short((short) 1));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // load, from the first slot
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.GameScreen");
        // The saved values come back: money 500, 5 Buns, the noted HP and tile 10,10.
        assertEquals(500, Phone.element(Phone.WORLD, "itemCounts", 0));
        assertEquals(5, Phone.element(Phone.WORLD, "itemCounts", 1));
        assertEquals(hp, Phone.getInt(Phone.hero(), "hp"));
        assertEquals(10, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(10, Phone.getInt(Phone.hero(), "tileY"));
        // Loading runs a map script for the name banner, and the tab is reopened only once no
        // script runs and none is registered, so the presses that follow reach the menu.
        Phone.waitFor("the map name banner", new Phone.Check() {
            public boolean holds() throws Exception {
                return !((Boolean) Phone.call("game.screen.MapScript", "isRunning", new Object[0])).booleanValue()
                        && ((Boolean) Phone.call("game.screen.MapScript", "isRegistryEmpty", new Object[0])).booleanValue();
            }
        });

        openSystemTab();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // volume, 0 -> 10
        Phone.waitTop("app.text.Menu");
        // One RIGHT raises the volume from 0 to 10, and the right soft key closes the menu and
        // keeps the value.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        assertEquals(10, Phone.element(Phone.WORLD, "settings", 0));
        assertEquals(10, Phone.record(1)[0]);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // speed, 6 -> 8
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        // One RIGHT takes the speed from 6 to 8, and the value is copied into the hero's speed as
        // well.
        assertEquals(8, Phone.element(Phone.WORLD, "settings", 2));
        assertEquals(8, Phone.record(1)[2]);
        assertEquals(8, Phone.getInt(Phone.hero(), "speed"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // back to the title
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        // The title counts as shown when the root is the MainMenuScreen and nothing is stacked
        // above it.
        Phone.waitFor("the title", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.top() == Phone.root() && Phone.root().getClass().getName().endsWith("MainMenuScreen");
            }
        });
    }

    private static void openSystemTab() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.LEFT);
    }
}
