import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts MoApp once in a headless MicroEmulator (240x320, in-memory RMS) and presses keys on
 * the emulator's event thread, as the phone does.
 */
final class Phone {
    private Phone() {
    }

    /** The running game's canvas; the MIDlet is started again when an earlier test ended it. */
    static GameCanvas canvas() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof MoApp)) {
            GameCanvas.instance = null;
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "MoApp" });
            await("the MIDlet starts", () -> GameCanvas.instance != null && GameCanvas.graphics != null);
        }
        return GameCanvas.instance;
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** Runs r on the event thread, between two painted frames, and waits for it. */
    static void run(final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> {
            r.run();
            done.countDown();
        });
        try {
            assertTrue("the event thread answers", done.await(10, TimeUnit.SECONDS));
        }
        catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(final int... keys) {
        for (final int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            run(() -> { });
        }
    }

    static void await(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the run loop has painted n more frames. */
    static void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            final int tick = GameCanvas.tick;
            await("a frame is painted", () -> GameCanvas.tick != tick);
        }
    }

    /** The main menu of a loaded game, as initMenu(false) opens it, with its intro run. */
    static TitleMenu mainMenu() {
        final GameCanvas canvas = canvas();
        run(() -> {
            canvas.phase = 1;
            canvas.initMenu(false);
        });
        return introDone(canvas.menu);
    }

    /** The menu takes keys again once its background has expanded. */
    static TitleMenu introDone(final TitleMenu menu) {
        await("the menu background expands", () -> !(Boolean)get(menu, "introActive"));
        return menu;
    }

    /**
     * Opens menu item 2 or 6, the LogoScreen with the given option, goes back to the menu with
     * -7 and opens it again.
     */
    static TitleMenu logoScreen(final int item, final int option) {
        final TitleMenu menu = mainMenu();
        menu.selection = item;
        press(-5);
        assertEquals(8, menu.state);
        assertEquals(option, ((LogoScreen)get(menu, "subScreen")).option);
        press(-7);
        assertEquals(1, introDone(menu).state);
        press(-5);
        assertEquals(8, menu.state);
        return menu;
    }

    /** Continues a save at the given level from the main menu, as a player does. */
    static GameScreen play(final int level) {
        final GameCanvas canvas = canvas();
        canvas.level = (byte)level;
        canvas.hasSave = true;
        canvas.saveProgress();
        final TitleMenu menu = mainMenu();
        menu.selection = 1;
        press(-5);
        await("stage " + level + " is loaded", () -> get(canvas, "game") != null && (Integer)get(canvas, "loadProgress") < 0);
        return (GameScreen)get(canvas, "game");
    }

    /** The game's save, record 1 of the "oz" store, as saveProgress wrote it. */
    static DataInputStream savedRecord() throws Exception {
        final RecordStore rs = RecordStore.openRecordStore("oz", false);
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        return in;
    }

    static void deleteStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {
            // not there
        }
    }

    /** A private field of o, or a static one when o is a class. */
    static Object get(final Object o, final String name) {
        try {
            final Field f = (o instanceof Class ? (Class<?>)o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
