/*
 * Starts a new game, checks that fire while the story's last line is still appearing completes the
 * line first, then closes the story and checks the hero's start on map 1 and the ten keys.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void heroStandsWhereGameDatSaysWithTenKeys() throws Exception {
        final Object pager = Phone.storyText();
        // The length of the last line, which charIndex reaches when the page is shown whole.
        final int length = ((String[]) Phone.get(pager, "pageLines"))[Phone.getInt(pager, "lastLine")].length();
        Phone.waitFor("the page shown whole", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.getInt(pager, "lineIndex") == Phone.getInt(pager, "lastLine") && Phone.getInt(pager, "charIndex") == length;
            }
        });
        // fire while the last line is still coming shows the rest of it first
        Phone.set(pager, "charIndex", new Integer(0));
        Phone.press(Phone.FIRE);
        // The fire completed the line and left the pager open.
        assertSame(pager, Phone.top());
        assertEquals(length, Phone.getInt(pager, "charIndex"));
        // Further fires close the pager, however many pages remain.
        while (Phone.top() == pager) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitForMap();
        Object hero = Phone.hero();
        assertEquals(1, Phone.getInt(Phone.WORLD, "mapId"));
        assertEquals(10, Phone.getInt(hero, "tileX"));
        assertEquals(10, Phone.getInt(hero, "tileY"));
        assertEquals(1, Phone.getInt(hero, "facing"));
        assertEquals(10, Phone.element(Phone.WORLD, "itemCounts", 251));
    }
}
