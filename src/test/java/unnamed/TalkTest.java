/*
 * Talks to the elder, pages through the talk box, then checks that the last FIRE leaves the box
 * for the elder's choice menu. The box on top must be the same object as the world's talkText. Its
 * text is replaced with a longer speech so that there is more than one page. Each FIRE must then
 * move pageIndex on by one while the box stays on top.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TalkTest {
    @Test
    public void fireFacingTheElderOpensTalkBoxThatFirePagesAndCloses() throws Exception {
        Phone.newGame();
        Phone.waitForMap();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the talk box", new Phone.Check() {
            public boolean holds() throws Exception {
                return "app.text.PagedText".equals(Phone.topName());
            }
        });
        final Object box = Phone.top();
        assertSame(Phone.get(Phone.WORLD, "talkText"), box);
        // the shipped speech fits one page: give the box a longer one to page through
        synchronized (Phone.canvas()) {
            Phone.call(box, "setText", new Object[] {"#rElder:#Welcome, traveller. Bandits roam the south, archers the north. "
                    + "Take a key for every chest you mean to open, and bread for the road."});
        }
        // The number of FIRE presses equals the lines beyond the visible ones, so for example 7
        // lines with 3 visible gives 4 pages.
        int pages = Phone.getInt(box, "lineCount") - Phone.getInt(box, "visibleLines");
        assertTrue(pages > 0);
        for (int i = 1; i <= pages; i++) {
            final int page = i;
            Phone.press(Phone.FIRE);
            Phone.waitFor("page " + page, new Phone.Check() {
                public boolean holds() throws Exception {
                    return Phone.getInt(box, "pageIndex") == page;
                }
            });
            assertSame(box, Phone.top());
        }
        // The press after the last page closes the box.
        Phone.press(Phone.FIRE);
        // the talk goes on to the elder's choice
        Phone.waitFor("the choice after the talk", new Phone.Check() {
            public boolean holds() throws Exception {
                return "app.text.Menu".equals(Phone.topName());
            }
        });
        assertEquals("Elder", ((String[]) Phone.get(Phone.top(), "header"))[0]);
        // Finding the menu as root's child shows that the box no longer sits between them.
        assertSame("the talk box is gone from the screen", Phone.top(), Phone.get(Phone.root(), "child"));
    }
}
