/*
 * Lets the hero die on a new game and follows the steps after it: the death text, a revival
 * refused without payment, and the way back to the title screen. The fight is arranged by
 * reflection rather than by walking.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest {
    @Test
    public void deathTextThenUnpaidReviveIsRefusedAndTheTitleReturns() throws Exception {
        Phone.newGame();
        Object hero = Phone.hero();
        // hp is a short field, so Field.set needs a Short; one hit point means the first hit that
        // lands kills.
        Phone.set(hero, "hp", new Short((short) 1));
        // Two tiles from unit 3, which FightTest treats as a shooter, so its shots can reach the
        // hero.
        Phone.placeHeroBeside(Phone.unit(3), 2);

        Phone.waitFor("the death text", new Phone.Check() {
            public boolean holds() throws Exception {
                return ((Boolean) Phone.get(Phone.WORLD, "dead")).booleanValue() && ((Boolean) Phone.get(Phone.WORLD, "deathTextDone")).booleanValue();
            }
        }, 30000);
        assertEquals(0, Phone.getInt(hero, "hp"));
        assertTrue(((String[]) Phone.get(Phone.WORLD, "deathLines")).length > 0);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the refusal panel", new Phone.Check() {
            public boolean holds() throws Exception {
                return "app.text.Dialog".equals(Phone.topName());
            }
        });
        assertEquals("not revived", 0, Phone.getInt(hero, "hp"));
        // Item 31 stays at zero: a refused revival grants nothing.
        assertEquals("no Tonics without pay", 0, Phone.element(Phone.WORLD, "itemCounts", 31));

        Phone.press(Phone.FIRE);
        Phone.waitFor("the title", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.root().getClass().getName().endsWith("MainMenuScreen") && Phone.top() == Phone.root();
            }
        });
        // The dead flag is cleared on the way back to the title.
        assertFalse(((Boolean) Phone.get(Phone.WORLD, "dead")).booleanValue());
    }
}
