/*
 * Kills a guarding bandit by calling receiveAttack directly while the game loop is held, then
 * checks that it falls and that its experience is given only once. Frames are stopped so no tick
 * changes hp, state or exp between the calls.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GuardTest {
    @Test
    public void aBanditKilledWhileGuardingFallsAndGivesItsExperienceOnce() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero(), bandit = Phone.unit(2), canvas = Phone.canvas();
        Phone.placeHeroBeside(bandit, 1);
        Phone.set(canvas, "paused", Boolean.TRUE);
        // The pause lets a tick already under way finish before the direct calls begin.
        Phone.sleep(100);
        try {
            Phone.call(bandit, "startGuard", new Object[0]);
            Phone.set(bandit, "hp", new Short((short) 1));
            // the hit may miss; the first one that lands kills
            for (int i = 0; i < 100 && Phone.getInt(bandit, "hp") > 0; i++) {
                // A hit can miss, so the loop repeats up to 100 times; call picks the method by
                // its four arguments.
                Phone.call(bandit, "receiveAttack", new Object[] {hero, new Integer(0), null, Boolean.FALSE});
            }
            assertEquals(0, Phone.getInt(bandit, "hp"));
            assertEquals("the bandit falls", 12, Phone.getInt(bandit, "state"));
            // Four experience points from this bandit.
            assertEquals(4, Phone.getInt(hero, "exp"));
            Phone.call(bandit, "receiveAttack", new Object[] {hero, new Integer(0), null, Boolean.FALSE});
            assertEquals("a fallen bandit gives nothing more", 4, Phone.getInt(hero, "exp"));
        } finally {
            // Undone in finally so the canvas, which is shared by every test in the JVM, is not
            // left paused.
            Phone.set(canvas, "paused", Boolean.FALSE);
        }
    }
}
