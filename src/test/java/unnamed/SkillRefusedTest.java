/*
 * Checks that each quick action is refused when its condition is not met: Thrust on key 1 while on
 * cooldown or short of mana, a Bun on star with none in stock, a second Tea on pound while the Tea
 * cooldown runs, and the burst on key 0 below full energy. The test writes the hero's fields and
 * the game screen's cooldown arrays directly. pressAndSettle then lets several frames pass, so a
 * refused action has had time to show.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillRefusedTest {
    @Test
    public void skillsAndItemsAreRefusedOnCooldownWithoutManaOrStockAndTheBurstBelowFullEnergy() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        Object screen = Phone.get("game.screen.GameScreen", "instance");
        // The array is changed in place below, so the game sees the new start time without any
        // setter.
        long[] starts = (long[]) Phone.get(screen, "cooldownStarts");

        // Thrust cast a moment ago: still cooling down
        starts[1] = System.currentTimeMillis();
        ((long[]) Phone.get(screen, "cooldowns"))[1] = 2000L;
        // With the start set to now and a length of 2000 ms, Thrust is still cooling, so mp stays
        // at the new game's 40.
        pressAndSettle(Canvas.KEY_NUM1);
        assertEquals("no cast during the cooldown", 40, Phone.getInt(hero, "mp"));
        Phone.waitUntilIdle();

        // Thrust costs 10, so 9 mana is one short, and cooldown slot 1 staying 0 shows that no
        // cast began.
        Phone.set(hero, "mp", new Short((short) 9));
        pressAndSettle(Canvas.KEY_NUM1);
        assertEquals("no cast with 9 of the 10 mana", 9, Phone.getInt(hero, "mp"));
        assertEquals(0, Phone.cooldown(1));

        // HP is lowered so that a Bun would visibly heal, but with item 1 at zero the HP stays 20.
        Phone.set(hero, "hp", new Short((short) 20));
        Phone.setElement(Phone.WORLD, "itemCounts", 1, 0);
        pressAndSettle(Canvas.KEY_STAR);
        assertEquals("no Bun, no healing", 20, Phone.getInt(hero, "hp"));
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 1));

        // The first Tea works, giving 9 + 30 = 39 mana and taking stock from 5 to 4, while the
        // second, pressed as cooldown 5 runs, changes neither value.
        Phone.press(Canvas.KEY_POUND);
        Phone.waitForCooldown(5);
        pressAndSettle(Canvas.KEY_POUND);
        assertEquals("a second Tea waits for the cooldown", 4, Phone.element(Phone.WORLD, "itemCounts", 11));
        assertEquals(39, Phone.getInt(hero, "mp"));

        // Energy is set one below maxHp, the full mark the burst needs, so dialogOpen stays false
        // and the state stays 0.
        Phone.set(hero, "energy", new Short((short) (Phone.getInt(hero, "maxHp") - 1)));
        pressAndSettle(Canvas.KEY_NUM0);
        assertFalse("no burst below full energy", ((Boolean) Phone.get(Phone.WORLD, "dialogOpen")).booleanValue());
        assertEquals(0, Phone.getInt(hero, "state"));
    }

    /** Presses a key and lets the game run a few more frames. */
    private static void pressAndSettle(int key) throws Exception {
        Phone.press(key);
        // Waiting until five ticks have passed since the press gives the game time to act, because
        // a refusal changes nothing else that could be waited on.
        final int ticks = Phone.getInt(Phone.canvas(), "ticks");
        Phone.waitFor("a few frames", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(Phone.canvas(), "ticks") >= ticks + 5;
            }
        });
    }
}
