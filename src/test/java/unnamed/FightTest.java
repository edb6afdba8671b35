package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    private static final String WORLD = "game.screen.GameWorld";

    @Test
    public void comboKillsBanditWhoDropsAStoneAndReturnsWhileShotsHurtTheHero() throws Exception {
        Phone.newGame();
        final Object jar = unit(5), bandit = unit(2);

        placeHeroBeside(jar, 1);
        hitUntilDead(jar);
        Phone.waitFor("the jar to break", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(jar, "state") == 64;
            }
        });

        hitUntilDead(bandit);
        Object hero = Phone.hero();
        assertEquals("25 experience: level 2 (21 needed) and 4 over", 2, Phone.getInt(hero, "level"));
        assertEquals(4, Phone.getInt(hero, "luck"));
        Phone.waitFor("the bandit's stone on the ground", new Phone.Check() {
            public boolean holds() throws Exception {
                return drop() != null;
            }
        });
        Object drop = drop();
        assertEquals(201, ((Number) Phone.get(Phone.get(drop, "item"), "itemId")).intValue());
        placeHero(Phone.getInt(drop, "tileX"), Phone.getInt(drop, "tileY"), 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the hero to pick up the stone", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.element(WORLD, "itemCounts", 201) == 1;
            }
        });
        Phone.waitFor("the bandit to come back", new Phone.Check() {
            public boolean holds() throws Exception {
                return unit(2) == bandit && Phone.getInt(bandit, "hp") == 30;
            }
        }, 20000);

        assertShotBy(unit(3));
        assertShotBy(unit(4));
    }

    /** Stands the hero two tiles from a shooter and waits for a shot that hurts him. */
    private static void assertShotBy(final Object shooter) throws Exception {
        placeHeroBeside(shooter, 2);
        final int hp = Phone.getInt(Phone.hero(), "hp");
        Phone.set(WORLD, "pendingTarget", null);
        Phone.waitFor(Phone.get(shooter, "name") + "'s shot", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.hero(), "hp") < hp && Phone.get(WORLD, "pendingTarget") == shooter;
            }
        }, 20000);
    }

    /**
     * Keeps pressing fire at the unit, standing the hero back beside it when it has moved away,
     * until it falls or a modal panel holds the game.
     */
    static void hitUntilDead(Object target) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        // the hit that empties hp gives the experience and then starts the fall (state 12, then 64)
        while ((Phone.getInt(target, "hp") > 0 || Phone.getInt(target, "state") != 12 && Phone.getInt(target, "state") != 64)
                && !"app.text.Dialog".equals(Phone.topName())) {
            assertTrue("the hero did not kill " + Phone.get(target, "name"), System.currentTimeMillis() < end);
            Object hero = Phone.hero();
            byte[] front = (byte[]) Phone.call(hero, "getAdjacentTiles", new Object[0]);
            if (Phone.getInt(hero, "state") == 0
                    && (front[0] != Phone.getInt(target, "tileX") || front[1] != Phone.getInt(target, "tileY"))) {
                placeHeroBeside(target, 1);
            }
            Phone.press(Phone.FIRE);
        }
    }

    static Object unit(int id) throws Exception {
        return Phone.call(WORLD, "getUnitById", new Object[] {new Integer(id)});
    }

    private static Object drop() throws Exception {
        java.util.Hashtable all = (java.util.Hashtable) Phone.get(WORLD, "unitsById");
        for (java.util.Enumeration e = all.elements(); e.hasMoreElements();) {
            Object u = e.nextElement();
            if (u.getClass().getName().endsWith("SpriteEffect")) {
                return u;
            }
        }
        return null;
    }

    /** Stands the hero on a free tile the given distance from the unit, facing it. */
    static void placeHeroBeside(Object target, int distance) throws Exception {
        int[][] offsets = {{0, distance, 0}, {0, -distance, 1}, {distance, 0, 2}, {-distance, 0, 3}};
        Object[] rows = (Object[]) Phone.get(WORLD, "units");
        for (int i = 0; i < offsets.length; i++) {
            int col = Phone.getInt(target, "tileX") + offsets[i][0], row = Phone.getInt(target, "tileY") + offsets[i][1];
            if (col >= 0 && row >= 0 && row < rows.length && col < ((Object[]) rows[row]).length
                    && ((Boolean) Phone.call(WORLD, "isWalkable", new Object[] {new Integer(col), new Integer(row)})).booleanValue()
                    && (((Object[]) rows[row])[col] == null || ((Object[]) rows[row])[col] == Phone.hero())) {
                placeHero(col, row, offsets[i][2]);
                return;
            }
        }
        fail("no free tile beside " + Phone.get(target, "name"));
    }

    /** Moves the hero by reflection while the game loop is held, and centres the camera on him. */
    static void placeHero(int col, int row, int facing) throws Exception {
        Object canvas = Phone.canvas(), hero = Phone.hero();
        Phone.set(canvas, "paused", Boolean.TRUE);
        Phone.sleep(100);
        try {
            Phone.call(WORLD, "moveUnit", new Object[] {hero, new Integer(col), new Integer(row)});
            Phone.call(hero, "moveTo", new Object[] {new Integer(col), new Integer(row)});
            Phone.call(hero, "onTurn", new Object[] {new Integer(facing)});
            Phone.call(WORLD, "centerCameraOn", new Object[] {hero});
        } finally {
            Phone.set(canvas, "paused", Boolean.FALSE);
        }
    }
}
