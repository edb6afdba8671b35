/*
 * Opens the main menu's skills tab and upgrades skill 11 to 12. The upgrade is first refused with
 * no stones at item 201, then done with two stones, which leaves one. slot0 reads the first entry
 * of the hero's statBonus array, which holds the skill id checked here.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.Test;

public class SkillsTabTest {
    @Test
    public void upgradeSpendsAStoneAndPutsSkill12InTheSlot() throws Exception {
        Phone.newGame();
        assertEquals(11, slot0());
        // Zero stones makes the upgrade unavailable for the first attempt.
        Phone.setElement(Phone.WORLD, "itemCounts", 201, 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT); // the skills tab, skill 11 selected

        // without stones the cursor skips "upgrade" and lands on "next level info"
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        Phone.waitTop("game.screen.MainMenuPanel");
        assertEquals(11, slot0());
        assertEquals(0, Phone.element(Phone.WORLD, "itemCounts", 201));

        // With stones the menu cursor starts one entry higher, so the same DOWN now lands on
        // upgrade, and one stone is spent, going from 2 to 1.
        Phone.setElement(Phone.WORLD, "itemCounts", 201, 2);
        Phone.press(Phone.FIRE);
        Phone.waitTop("app.text.Menu");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // upgrade
        Phone.waitTop("game.screen.MainMenuPanel");
        assertEquals(12, slot0());
        assertEquals(1, Phone.element(Phone.WORLD, "itemCounts", 201));
        // The selected tab's cellGrid row must also show skill 12, which shows that the tab's view
        // was rebuilt after the upgrade.
        Object row = Phone.call(Phone.get(Phone.call(Phone.top(), "getSelected", new Object[0]), "cellGrid"), "getSelectedItem", new Object[0]);
        assertEquals(12, ((Number) Phone.get(Phone.get(row, "item"), "id")).intValue());
    }

    private static int slot0() throws Exception {
        return ((Number) Array.get(Phone.get(Phone.hero(), "statBonus"), 0)).intValue();
    }
}
