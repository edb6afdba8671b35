package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator without a window, as the host does, and plays it
 * with key presses. The game's classes live in the emulator's MIDlet class loader, so the tests
 * read and call them by name.
 */
public final class Phone {
    /**
     * The codes GameCanvas.toKey maps to up, down, left, right, fire and the two soft keys.
     */
    public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static final String WORLD = "game.screen.GameWorld";

    /**
     * One MIDlet is shared by all tests in the JVM, so game state carries over from one test to
     * the next.
     */
    static MIDlet midlet;
    static ClassLoader loader;

    /** Starts the game once per test JVM and waits for its title screen. */
    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        String jad = new File("target/game.jad").toURI().toString();
        // With an in-memory record store, saved games last only as long as the JVM. The 240x320
        // screen is fixed for the tests.
        Headless.main(new String[] {"--quiet", "--rms", "memory", "--appclassloader", "relaxed", "--resizableDevice", "240", "320", jad});
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current.getClass().getName().equals("unnamed.GameMIDlet")) {
                midlet = current;
                // This loader is needed to reach the game's classes by name.
                loader = current.getClass().getClassLoader();
                break;
            }
            Thread.sleep(50);
        }
        if (midlet == null) {
            throw new AssertionError("the MIDlet did not start");
        }
        waitFor("title screen", new Check() {
            public boolean holds() throws Exception {
                // ticks > 0 shows the loop is already running frames.
                return root() != null && root().getClass().getName().endsWith("MainMenuScreen")
                        && ((Boolean) get(root(), "introShown")).booleanValue() && display().getCurrent() == canvas() && getInt(canvas(), "ticks") > 0;
            }
        });
        // the canvas's showNotify, which clears the keys, may still be on its way
        sleep(300);
    }

    /** From the title screen, starts a new game and closes the story text of the first visit. */
    public static void newGame() throws Exception {
        storyText();
        // Gives the text time to show in full, so that one fire closes it.
        sleep(1500);
        press(FIRE);
        waitFor("the map", new Check() {
            public boolean holds() throws Exception {
                return top() == root() && root().getClass().getName().endsWith("GameScreen");
            }
        });
    }

    /** From the title screen, starts a new game and returns the story text of the first visit. */
    public static Object storyText() throws Exception {
        start();
        // With introShown set, the title takes two fires to reach the story text.
        if (((Boolean) get(root(), "introShown")).booleanValue()) {
            press(FIRE);
        }
        press(FIRE);
        waitFor("the story text", new Check() {
            public boolean holds() throws Exception {
                return "app.text.TextPager".equals(topName());
            }
        });
        return top();
    }

    public static Object hero() throws Exception {
        return get(WORLD, "hero");
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Check check) throws Exception {
        waitFor(what, check, 15000);
    }

    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check runs before the deadline test, so a condition that already holds passes at
        // once.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, holding it over a few frames. */
    public static void press(int keyCode) throws Exception {
        // Held 100 ms, about three 33 ms frames, so the game reads it as a hold. The 150 ms
        // afterwards lets frames act on it.
        display().keyPressed(keyCode);
        Thread.sleep(100);
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        // The canvas only acts on the press; the release completes the tap for the emulator.
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    public static void sleep(long millis) throws Exception {
        Thread.sleep(millis);
    }

    public static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    private static Field field(Class type, String name) throws Exception {
        // Walks up the superclasses, since getDeclaredField only sees a class's own fields;
        // setAccessible opens private ones.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of a game class, such as get("game.screen.GameWorld", "hero"). */
    public static Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public static int getInt(String className, String name) throws Exception {
        return ((Number) get(className, name)).intValue();
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /** An element of a static array field, such as GameWorld.itemCounts[251]. */
    public static int element(String className, String name, int index) throws Exception {
        return ((Number) Array.get(get(className, name), index)).intValue();
    }

    public static void setElement(String className, String name, int index, int value) throws Exception {
        Object array = get(className, name);
        // Boxes the value as the array's element type, since Array.set widens but does not narrow
        // an Integer into a short or byte array.
        Array.set(array, index, Array.get(array, index) instanceof Short ? (Object) new Short((short) value)
                : Array.get(array, index) instanceof Byte ? (Object) new Byte((byte) value) : new Integer(value));
    }

    /** Calls a static or instance method of a game class by name and argument count. */
    public static Object call(Object targetOrClassName, String name, Object[] args) throws Exception {
        Class type = targetOrClassName instanceof String ? type((String) targetOrClassName) : targetOrClassName.getClass();
        Object target = targetOrClassName instanceof String ? null : targetOrClassName;
        for (Class c = type; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Matching is by name and count only: subclass methods win, and among equal counts
                // the first one found is used.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object canvas() throws Exception {
        return get("app.GameCanvas", "canvas");
    }

    public static Object root() throws Exception {
        Object canvas = canvas();
        // null before the game has created its canvas.
        return canvas == null ? null : get(canvas, "root");
    }

    /** The top widget of the canvas's chain. */
    public static Object top() throws Exception {
        return call(canvas(), "currentDialog", new Object[0]);
    }

    public static String topName() throws Exception {
        Object top = top();
        return top == null ? null : top.getClass().getName();
    }

    /**
     * Once the map takes keys, presses and releases a key at once, so that the game reads it exactly
     * once, and waits until the hero stands again.
     */
    public static void quickPress(int key) throws Exception {
        waitForMap();
        // Released before any frame reads it, so the press is marked as pending and readKey
        // delivers it exactly once.
        display().keyPressed(key);
        display().keyReleased(key);
        waitFor("the key to be read", new Check() {
            public boolean holds() throws Exception {
                // heldKey back at 0 means a frame has taken the key.
                return getInt(canvas(), "heldKey") == 0;
            }
        });
        final int ticks = getInt(canvas(), "ticks");
        waitFor("the hero to stand", new Check() {
            public boolean holds() throws Exception {
                // Two ticks on, so the step has begun before state 0 is taken to mean standing.
                return getInt(canvas(), "ticks") >= ticks + 2 && getInt(hero(), "state") == 0;
            }
        });
    }

    public static void waitForMap() throws Exception {
        waitFor("the map to take keys", new Check() {
            public boolean holds() throws Exception {
                Hashtable scripts = (Hashtable) get("game.screen.MapScript", "cache");
                // The map takes keys when no overlay is open, the script cache is empty, the mode
                // is 2, nothing is busy and the hero is idle.
                return top() == root() && scripts != null && scripts.isEmpty() && getInt("game.screen.MapScript", "mode") == 2
                        && !((Boolean) get("game.screen.MapScript", "busy")).booleanValue() && getInt(hero(), "state") == 0;
            }
        });
    }

    public static void waitTop(final String className) throws Exception {
        waitFor(className, new Check() {
            public boolean holds() throws Exception {
                return className.equals(topName());
            }
        });
    }

    public static byte[] record(int id) throws Exception {
        // With false the store is not created, and opening it fails if no game has saved yet.
        RecordStore store = RecordStore.openRecordStore("ddg_sanguo_6", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    public static Object unit(int id) throws Exception {
        return call(WORLD, "getUnitById", new Object[] {new Integer(id)});
    }

    /**
     * Keeps pressing fire at the unit, standing the hero back beside it when it has moved away,
     * until it falls or a modal panel holds the game.
     */
    public static void hitUntilDead(Object target) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        // the hit that empties hp gives the experience and then starts the fall (state 12, then 64)
        while ((getInt(target, "hp") > 0 || getInt(target, "state") != 12 && getInt(target, "state") != 64)
                && !"app.text.Dialog".equals(topName())) {
            assertTrue("the hero did not kill " + get(target, "name"), System.currentTimeMillis() < end);
            Object hero = hero();
            // front[0] and front[1] are the tile the hero faces.
            byte[] front = (byte[]) call(hero, "getAdjacentTiles", new Object[0]);
            // Only moved while standing, so a hero in the middle of a step is left alone.
            if (getInt(hero, "state") == 0
                    && (front[0] != getInt(target, "tileX") || front[1] != getInt(target, "tileY"))) {
                placeHeroBeside(target, 1);
            }
            press(FIRE);
        }
    }

    /** Stands the hero on a free tile the given distance from the unit, facing it. */
    public static void placeHeroBeside(Object target, int distance) throws Exception {
        // Each entry gives dx, dy and the facing that looks back at the unit. They are tried
        // below, above, right, then left.
        int[][] offsets = {{0, distance, 0}, {0, -distance, 1}, {distance, 0, 2}, {-distance, 0, 3}};
        Object[] rows = (Object[]) get(WORLD, "units");
        for (int i = 0; i < offsets.length; i++) {
            int col = getInt(target, "tileX") + offsets[i][0], row = getInt(target, "tileY") + offsets[i][1];
            if (col >= 0 && row >= 0 && row < rows.length && col < ((Object[]) rows[row]).length
                    && ((Boolean) call(WORLD, "isWalkable", new Object[] {new Integer(col), new Integer(row)})).booleanValue()
                    && (((Object[]) rows[row])[col] == null || ((Object[]) rows[row])[col] == hero())) {
                placeHero(col, row, offsets[i][2]);
                return;
            }
        }
        fail("no free tile beside " + get(target, "name"));
    }

    /** Moves the hero by reflection while the game loop is held, and centres the camera on him. */
    public static void placeHero(int col, int row, int facing) throws Exception {
        Object canvas = canvas(), hero = hero();
        set(canvas, "paused", Boolean.TRUE);
        // Lets a running tick end before the fields change; the finally block resumes the loop
        // even if a call throws.
        sleep(100);
        try {
            // The world's grid is updated first, then the hero's own tile, his facing and the
            // camera.
            call(WORLD, "moveUnit", new Object[] {hero, new Integer(col), new Integer(row)});
            call(hero, "moveTo", new Object[] {new Integer(col), new Integer(row)});
            call(hero, "onTurn", new Object[] {new Integer(facing)});
            call(WORLD, "centerCameraOn", new Object[] {hero});
        } finally {
            set(canvas, "paused", Boolean.FALSE);
        }
    }

    public static long cooldown(int index) throws Exception {
        Object screen = get("game.screen.GameScreen", "instance");
        return ((long[]) get(screen, "cooldowns"))[index];
    }

    public static void waitForCooldown(final int index) throws Exception {
        waitFor("cooldown " + index, new Check() {
            public boolean holds() throws Exception {
                return cooldown(index) > 0;
            }
        });
    }

    /** Waits until the hero stands still and the skills and items are ready again. */
    static void waitUntilIdle() throws Exception {
        waitFor("the hero to be ready", new Check() {
            public boolean holds() throws Exception {
                // Six cooldown slots, all of which must be 0.
                for (int i = 0; i < 6; i++) {
                    if (cooldown(i) != 0) {
                        return false;
                    }
                }
                return getInt(hero(), "state") == 0;
            }
        });
    }
}
