/*
 * Starts the MIDlet and checks that the root screen keeps its intro shown until a key press, here
 * RIGHT, clears introShown.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenMenuOnAnyKey() throws Exception {
        Phone.start();
        assertTrue(((Boolean) Phone.get(Phone.root(), "introShown")).booleanValue());
        Phone.press(Phone.RIGHT);
        assertFalse(((Boolean) Phone.get(Phone.root(), "introShown")).booleanValue());
    }
}
