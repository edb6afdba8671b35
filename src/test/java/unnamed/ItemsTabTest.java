package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ItemsTabTest {
    private static final String WORLD = "game.screen.GameWorld";

    @Test
    public void tonicBecomesTheStarItemAndSwordIsEquippedFromTheList() throws Exception {
        Phone.newGame();
        Phone.setElement(WORLD, "itemCounts", 31, 1);
        Phone.setElement(WORLD, "itemCounts", 101, 1);
        Phone.press(Phone.LEFT_SOFT);
        waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.RIGHT); // the items tab

        Phone.press(Phone.FIRE); // food: Bun, Tea, Tonic
        waitTop("app.text.TabBar");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // "use it on '*'?"
        waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        waitTop("app.text.TabBar");
        assertEquals(31, Phone.element(WORLD, "settings", 3));
        assertEquals(31, record(1)[3]);

        Phone.press(Phone.RIGHT_SOFT);
        waitTop("game.screen.MainMenuPanel");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // equipment: the sword
        waitTop("app.text.TabBar");
        Phone.press(Phone.FIRE); // "equip the Sword?"
        waitTop("app.text.Dialog");
        Phone.press(Phone.FIRE);
        waitTop("app.text.TabBar");
        assertEquals(101, Phone.element(WORLD, "equippedItems", 0));
        assertEquals(0, Phone.element(WORLD, "itemCounts", 101));
    }

    private static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("ddg_sanguo_6", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    private static void waitTop(final String className) throws Exception {
        Phone.waitFor(className, new Phone.Check() {
            public boolean holds() throws Exception {
                return className.equals(Phone.topName());
            }
        });
    }
}
