/*
 * Opens the paid services list on a new game, checks its nine entries, picks the seventh without
 * paying and checks that money and list stay the same before closing it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PaidServicesTest {
    @Test
    public void listsTheServicesAndAnUnpaidChoiceGrantsNothing() throws Exception {
        Phone.newGame();
        int money = Phone.element(Phone.WORLD, "itemCounts", 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("app.text.TabBar", Phone.topName());
        // The service menu is read from the root screen by reflection.
        Object menu = Phone.get(Phone.root(), "serviceMenuItem");
        assertEquals(9, ((Number) Phone.call(menu, "size", new Object[0])).intValue());
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
            // The pause lets each down press be taken on its own.
            Phone.sleep(300);
        }
        // Six downs from the first entry land on the one whose value is 12.
        assertEquals(12, ((Number) Phone.call(menu, "getSelectedValue", new Object[0])).intValue());
        Phone.press(Phone.FIRE);
        assertEquals(money, Phone.element(Phone.WORLD, "itemCounts", 0));
        assertEquals(9, ((Number) Phone.call(menu, "size", new Object[0])).intValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Phone.root(), Phone.top());
    }
}
