/*
 * Saves a new game in slot 0, changes the money, goes back to the title and loads the save, then
 * checks that the money and the hero's tile come from the save. The title is swapped in through
 * the canvas's setScreen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LoadGameTest {
    @Test
    public void titleLoadsTheSavedGame() throws Exception {
        Phone.newGame();
        // One step right to (11,10) before saving; the position is checked after loading.
        Phone.press(Phone.RIGHT);
        Phone.call(Phone.WORLD, "saveGame", new Object[] {new Integer(0)});
        int money = Phone.element(Phone.WORLD, "itemCounts", 0);
        // Money changed after the save, so only a real load brings it back.
        Phone.setElement(Phone.WORLD, "itemCounts", 0, money + 1234);
        // setScreen acts at the start of the next frame, hence the wait that follows.
        Phone.call(Phone.canvas(), "setScreen", new Object[] {Phone.type("game.screen.MainMenuScreen").newInstance()});
        Phone.waitFor("the title", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.root().getClass().getName().endsWith("MainMenuScreen");
            }
        });
        Phone.sleep(300);
        Phone.press(Phone.FIRE);
        // One fire is expected to leave the title's cursor on entry 1; the next two lead into the
        // saved game.
        assertEquals(1, Phone.getInt(Phone.root(), "cursor"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the saved game", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.top() == Phone.root() && Phone.root().getClass().getName().endsWith("GameScreen")
                        && Phone.hero() != null;
            }
        });
        // The loaded game opens with the selection at 0.
        assertEquals(0, Phone.getInt(Phone.WORLD, "selection"));
        assertEquals(money, Phone.element(Phone.WORLD, "itemCounts", 0));
        assertEquals(11, Phone.getInt(Phone.hero(), "tileX"));
        assertEquals(10, Phone.getInt(Phone.hero(), "tileY"));
    }
}
