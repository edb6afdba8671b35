/*
 * Uses each quick action once from a new game: Thrust on key 1, a Bun on star, a Tea on pound and
 * the burst on key 0. Each step sets the hero's fields by reflection, presses the key, then waits
 * on a changed field or cooldown rather than for a fixed time. waitFor polls one int field of the
 * given object until it equals the given value.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillsTest {
    @Test
    public void skillOneBurstAndQuickItems() throws Exception {
        Phone.newGame();
        final Object hero = Phone.hero();

        Phone.press(Canvas.KEY_NUM1);
        // The starting mp of 40, less Thrust's cost of 10, gives 30.
        waitFor("Thrust to cost 10 mana", hero, "mp", 30);
        assertTrue("Thrust starts its cooldown", Phone.cooldown(1) > 0);
        Phone.waitUntilIdle();

        // 20 + 50 = 70 HP, and the Bun count goes from 5 to 4. The Bun waits on cooldown slot 0
        // and the Tea below on slot 5.
        Phone.set(hero, "hp", new Short((short) 20));
        Phone.press(Canvas.KEY_STAR);
        Phone.waitForCooldown(0);
        assertEquals("a Bun restores 50 HP", 70, Phone.getInt(hero, "hp"));
        assertEquals(4, Phone.element(Phone.WORLD, "itemCounts", 1));

        // Mana of 0 + 30 from the Tea is 30, and the Tea count goes from 5 to 4.
        Phone.set(hero, "mp", new Short((short) 0));
        Phone.press(Canvas.KEY_POUND);
        Phone.waitForCooldown(5);
        assertEquals("a Tea restores 30 MP", 30, Phone.getInt(hero, "mp"));
        assertEquals(4, Phone.element(Phone.WORLD, "itemCounts", 11));

        // Energy equal to maxHp counts as full. State 7 marks the burst's first cast, and mana
        // stays 30 because that cast is free.
        Phone.set(hero, "energy", new Short((short) Phone.getInt(hero, "maxHp")));
        Phone.press(Canvas.KEY_NUM0);
        waitFor("the burst's first cast", hero, "state", 7);
        assertTrue("the burst is on", ((Boolean) Phone.get(Phone.WORLD, "dialogOpen")).booleanValue());
        assertEquals("the burst casts for free", 30, Phone.getInt(hero, "mp"));
        // The burst counts as done chaining once skill 4 has a cooldown running and the energy has
        // dropped below full.
        Phone.waitFor("the burst to chain the other three skills and drain the energy", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.cooldown(4) > 0 && Phone.getInt(hero, "energy") < Phone.getInt(hero, "maxHp");
            }
        });
    }

    static void waitFor(String what, final Object target, final String field, final int value) throws Exception {
        Phone.waitFor(what, new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(target, field) == value;
            }
        });
    }
}
