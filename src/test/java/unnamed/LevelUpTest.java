/*
 * Checks a double level-up from one kill: with the experience set just short, the archer's
 * experience raises the hero two levels, and each listed stat must grow by twice its per-level
 * gain.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelUpTest {
    /** role0.dat records 2 and 3 each add attack 2, defense 1, max HP 10, max MP 5, agility 1. */
    private static final String[] STATS = {"attack", "defense", "maxHp", "maxMp", "agility"};
    /**
     * Gains in the same order as STATS.
     */
    private static final int[] PER_LEVEL = {2, 1, 10, 5, 1};

    @Test
    public void archerExperienceRaisesTwoLevelsWithTheirStats() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        int[] before = new int[STATS.length];
        for (int i = 0; i < STATS.length; i++) {
            before[i] = Phone.getInt(hero, STATS[i]);
        }
        // level 1 needs 21 and level 2 needs 62: 68 + the archer's 15 makes exactly both
        Phone.set(hero, "exp", new Short((short) 68));
        Phone.set(hero, "hp", new Short((short) 50));

        Phone.hitUntilDead(Phone.unit(3));

        assertEquals(3, Phone.getInt(hero, "level"));
        // 68 + 15 = 83 = 21 + 62, so nothing is left over at level 3.
        assertEquals(0, Phone.getInt(hero, "exp"));
        for (int i = 0; i < STATS.length; i++) {
            assertEquals(STATS[i], before[i] + 2 * PER_LEVEL[i], Phone.getInt(hero, STATS[i]));
        }
        assertEquals("a level up refills HP", Phone.getInt(hero, "maxHp"), Phone.getInt(hero, "hp"));
        // The level shown on screen is updated as well.
        assertEquals("3", Phone.get(Phone.WORLD, "levelText"));
    }
}
