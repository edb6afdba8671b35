/*
 * Equips and unequips a sword through the main menu's status tab and checks the attack, then tries
 * a slot that asks for payment. Two world arrays are read: itemCounts holds stock by item id, and
 * equippedItems holds the id in each slot, with 0 for empty. attack calls the hero's getAttack
 * through reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatusTabTest {
    @Test
    public void swordRaisesAttackUntilTakenOffAndPaidSlotStaysLocked() throws Exception {
        Phone.newGame();
        Phone.setElement(Phone.WORLD, "itemCounts", 101, 1);
        Phone.setElement(Phone.WORLD, "itemCounts", 105, 1);
        // The base attack is taken before equipping, so the +5 check does not depend on the
        // starting value.
        int attack = attack();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");

        Phone.press(Phone.FIRE); // slot 1, the weapon: the sword, then "unequip"
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.MainMenuPanel");
        // Equipping moves the sword out of stock, from 1 to 0, into slot index 0 and adds 5
        // attack.
        assertEquals(101, Phone.element(Phone.WORLD, "equippedItems", 0));
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 101));
        assertEquals(attack + 5, attack());

        Phone.press(Phone.FIRE); // only "unequip" is left
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.MainMenuPanel");
        // Unequipping reverses all three changes: the slot is empty, stock is back to 1 and attack
        // is back to the base.
        assertEquals(0, Phone.element(Phone.WORLD, "equippedItems", 0));
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 101));
        assertEquals(attack, attack());

        // Four DOWN presses move the cursor from slot 1 to slot 5.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // slot 5 asks to pay; the billing answers unpaid
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.MainMenuPanel");
        // The half second lets any late effect of the declined payment show, yet the panel must
        // still be on top, no battle started, slot index 4 empty and item 105 still in stock.
        Phone.sleep(500);
        assertEquals("game.screen.MainMenuPanel", Phone.topName());
        assertFalse(((Boolean) Phone.get(Phone.WORLD, "inBattle")).booleanValue());
        assertEquals(0, Phone.element(Phone.WORLD, "equippedItems", 4));
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 105));
    }

    private static int attack() throws Exception {
        return ((Number) Phone.call(Phone.hero(), "getAttack", new Object[0])).intValue();
    }
}
