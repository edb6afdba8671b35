/*
 * Puts the hero just below the experience needed at level 20 and kills the archer: the offer to
 * unlock higher levels comes up, and declining it keeps the level and the experience.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelCapTest {
    @Test
    public void levelTwentyStaysWhenTheUnlockIsNotPaid() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        // level 20 needs (10 * 20 + 11) * 20 = 4220; the archer's 15 would pass it
        Phone.set(hero, "level", new Byte((byte) 20));
        Phone.set(hero, "exp", new Short((short) 4219));
        final Object archer = Phone.unit(3);

        Phone.hitUntilDead(archer);
        // hitUntilDead stops as soon as a Dialog is on top, which is this offer.
        assertEquals("the unlock offer", "app.text.Dialog", Phone.topName());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the archer to fall", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.top() == Phone.root() && Phone.getInt(archer, "state") >= 12;
            }
        });
        assertEquals(20, Phone.getInt(hero, "level"));
        // 4219 plus the archer's 15 makes 4234, over the 4220 needed, yet the level does not rise.
        assertEquals("the experience is kept", 4234, Phone.getInt(hero, "exp"));
        assertFalse(((Boolean) Phone.get(Phone.WORLD, "autoMove")).booleanValue());
    }
}
