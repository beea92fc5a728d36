import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, Mi in MicroEmulator with the splash first, and drives it by
 * keys. The game's classes live in the emulator's own class loader, so their state is read by
 * reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    private Phone() {
    }

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The emulator's file record store lives under user.home: keep the tests' saves in target.
        System.setProperty("user.home", "target/home");
        // A JVM's first start now and then leaves the splash waiting to be shown; a second start
        // then runs as on the phone.
        for (int attempt = 1; ; attempt++) {
            Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclasspath", "target/classes", "Mi"});
            try {
                waitFor("the game canvas after the splash", new Check() {
                    public boolean ok() {
                        Object d = current();
                        return d != null && d.getClass().getName().equals("GameMenuCanvas");
                    }
                }, 20000);
                return;
            } catch (AssertionError e) {
                if (attempt == 2) {
                    throw e;
                }
            }
        }
    }

    /** Deletes the emulator's saved record stores, as on a new phone. */
    static void wipe() {
        delete(new File("target/home/.microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static Object current() {
        try {
            DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
            return da == null ? null : da.getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Waits until the game's canvas is no longer shown: the MIDlet has ended. */
    static void waitEnd(final Object game) throws Exception {
        waitFor("the MIDlet to end", new Check() {
            public boolean ok() {
                return current() != game;
            }
        }, 5000);
    }

    static Canvas canvas() {
        return (Canvas) current();
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas());
    }

    static int scene() throws Exception {
        return ((Integer) get("currentScene")).intValue();
    }

    static Field field(String name) throws NoSuchFieldException {
        for (Class c = canvas().getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object read(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The entries of one of the game's ObjectLists. */
    static Object[] list(String name) throws Exception {
        Object list = get(name);
        Field elements = list.getClass().getDeclaredField("elements");
        Field size = list.getClass().getDeclaredField("size");
        elements.setAccessible(true);
        size.setAccessible(true);
        Object[] all = new Object[size.getInt(list)];
        System.arraycopy((Object[]) elements.get(list), 0, all, 0, all.length);
        return all;
    }

    /** The unit of that name in the stage, or null. */
    static Object unit(String name) throws Exception {
        Object[] units = list("unitStore");
        for (int i = 0; i < units.length; i++) {
            if (name.equals(read(units[i], "name"))) {
                return units[i];
            }
        }
        return null;
    }

    static void waitUnit(final String name, long ms) throws Exception {
        waitFor(name, new Check() {
            public boolean ok() throws Exception {
                return unit(name) != null;
            }
        }, ms);
    }

    /** A script variable's value, or null. */
    static String keyword(String name) throws Exception {
        Object[] entries = list("keywordTable");
        for (int i = 0; i < entries.length; i++) {
            String[] entry = (String[]) entries[i];
            if (entry[0].equals(name)) {
                return entry[1];
            }
        }
        return null;
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) read(o, name)).intValue();
    }

    static int x(Object unit) throws Exception {
        return num(unit, "posX");
    }

    static void hold(int key, long ms) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.keyPressed(key);
        Thread.sleep(ms);
        da.keyReleased(key);
    }

    static void press(int key) throws Exception {
        hold(key, 120);
        Thread.sleep(120);
    }

    /** From the start to the main menu, sound on, with its intro animation done. */
    static void toMenu() throws Exception {
        start();
        waitScene(1, 5000);
        press(FIRE);
        waitScene(2, 5000);
        waitIdle();
    }

    /** Waits until the main menu's animations have ended and it takes keys again. */
    static void waitIdle() throws Exception {
        waitFor("the menu animation", new Check() {
            public boolean ok() throws Exception {
                return !flag("slidingIn") && !flag("slidingBack") && !flag("topPending") && !flag("scrolling");
            }
        }, 5000);
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Moves the main menu's cursor down to the row and chooses it. */
    static void choose(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
            waitIdle();
        }
        press(FIRE);
    }

    static void waitFlag(final String name, final boolean value, long ms) throws Exception {
        waitFor(name + " " + value, new Check() {
            public boolean ok() throws Exception {
                return flag(name) == value;
            }
        }, ms);
    }

    static void waitScene(final int scene, long ms) throws Exception {
        waitFor("scene " + scene, new Check() {
            public boolean ok() throws Exception {
                return scene() == scene;
            }
        }, ms);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
