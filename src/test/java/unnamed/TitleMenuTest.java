/*
 * Walks the title menu entry by entry and checks the screen on top after each: load with no saves
 * returns to the title, settings raise the volume to 10 and store it in record 1, help opens a tab
 * bar, about shows the expected text, and exit ends the canvas loop. Only the exit step waits.
 * Every other check is made right after plain presses.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void loadRefusesAnEmptySlotSettingsAreKeptHelpAndAboutShowExitEnds() throws Exception {
        Phone.start();
        Object title = Phone.root();
        // FIRE leaves the title for its menu, then DOWN and FIRE pick load.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("app.text.Menu", Phone.topName());
        // No slot holds a save, so choosing one drops back to the title itself.
        Phone.press(Phone.FIRE);
        assertSame(title, Phone.top());

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("app.text.Menu", Phone.topName());
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(title, Phone.top());
        assertEquals(10, Phone.element(Phone.WORLD, "settings", 0));
        assertEquals(10, Phone.record(1)[0]);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("app.text.TabBar", Phone.topName());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Reads the lines of the first tab on the about screen and looks for the expected text.
        Vector lines = (Vector) Phone.get(Array.get(Phone.get(Phone.top(), "tabs"), 0), "lines");
        assertTrue(lines.toString(), lines.toString().indexOf(":版本 1.0.0") >= 0);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("app.text.Menu", Phone.topName());
        // The exit confirm goes straight to the display's keyPressed, and the test then waits for
        // the canvas's running flag to turn false.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean holds() throws Exception {
                return !((Boolean) Phone.get(Phone.canvas(), "running")).booleanValue();
            }
        });
    }
}
