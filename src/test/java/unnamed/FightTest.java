/*
 * Plays a fight on a new game: the hero breaks a jar, kills a bandit for a level-up and a dropped
 * Stone, waits for the same bandit to come back at full health, then checks that two shooters hurt
 * him. Units are fetched by id and placed by reflection; hitUntilDead keeps pressing fire until
 * each target falls.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    @Test
    public void comboKillsBanditWhoDropsAStoneAndReturnsWhileShotsHurtTheHero() throws Exception {
        Phone.newGame();
        final Object jar = Phone.unit(5), bandit = Phone.unit(2);

        // from the tile right of the jar, facing it, the blows land
        Phone.placeHero(Phone.getInt(jar, "tileX") + 1, Phone.getInt(jar, "tileY"), 2);
        Phone.hitUntilDead(jar);
        Phone.waitFor("the jar to break", new Phone.Check() {
            public boolean holds() throws Exception {
                // State 64 follows state 12 when a unit falls.
                return Phone.getInt(jar, "state") == 64;
            }
        });

        Phone.hitUntilDead(bandit);
        Object hero = Phone.hero();
        assertEquals("25 experience: level 2 (21 needed) and 4 over", 2, Phone.getInt(hero, "level"));
        assertEquals(4, Phone.getInt(hero, "exp"));
        Phone.waitFor("the bandit's stone on the ground", new Phone.Check() {
            public boolean holds() throws Exception {
                return drop() != null;
            }
        });
        Object drop = drop();
        assertEquals(201, ((Number) Phone.get(Phone.get(drop, "item"), "itemId")).intValue());
        Phone.waitFor("the bandit to come back", new Phone.Check() {
            public boolean holds() throws Exception {
                // The same object with hp 30 shows the bandit is revived, not replaced by a new
                // unit.
                return Phone.unit(2) == bandit && Phone.getInt(bandit, "hp") == 30;
            }
        }, 20000);

        assertShotBy(Phone.unit(3));
        assertShotBy(Phone.unit(4));
    }

    /** Stands the hero two tiles from a shooter and waits for a shot that hurts him. */
    private static void assertShotBy(final Object shooter) throws Exception {
        Phone.placeHeroBeside(shooter, 2);
        final int hp = Phone.getInt(Phone.hero(), "hp");
        // Clearing pendingTarget first keeps a value from an earlier shot from satisfying the
        // check.
        Phone.set(Phone.WORLD, "pendingTarget", null);
        Phone.waitFor(Phone.get(shooter, "name") + "'s shot", new Phone.Check() {
            public boolean holds() throws Exception {
                // Both hp lower than before and this shooter as pendingTarget must hold together.
                return Phone.getInt(Phone.hero(), "hp") < hp && Phone.get(Phone.WORLD, "pendingTarget") == shooter;
            }
        }, 20000);
    }

    /**
     * Returns the first SpriteEffect among all units, or null if none; Hashtable order is
     * unspecified, so with several drops any one of them may come back.
     */
    private static Object drop() throws Exception {
        java.util.Hashtable all = (java.util.Hashtable) Phone.get(Phone.WORLD, "unitsById");
        for (java.util.Enumeration e = all.elements(); e.hasMoreElements();) {
            Object u = e.nextElement();
            if (u.getClass().getName().endsWith("SpriteEffect")) {
                return u;
            }
        }
        return null;
    }
}
