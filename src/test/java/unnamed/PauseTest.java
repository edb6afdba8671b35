/*
 * Pauses the running MIDlet through the emulator and checks that no frame runs and keys are not
 * acted on meanwhile, and that after the restart the hero is the same object on the same tile and
 * walks on.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void theGameKeepsItsStateAcrossAPause() throws Exception {
        Phone.newGame();
        Phone.press(Phone.RIGHT);
        Object hero = Phone.hero();
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        Phone.sleep(100); // a tick already under way when the pause came still counts
        int ticks = Phone.getInt(Phone.canvas(), "ticks");
        Phone.press(Phone.RIGHT);
        // The tick count has not moved, so the loop made no frame for that press.
        assertEquals(ticks, Phone.getInt(Phone.canvas(), "ticks"));
        access.startApp();
        Phone.sleep(300);
        assertSame(hero, Phone.hero());
        // Only the right press made before the pause moved the hero.
        assertEquals(11, Phone.getInt(hero, "tileX"));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the hero to walk on", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.hero(), "tileX") == 12;
            }
        });
    }
}
