package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import cg1000.CG1000;

// Starts cg1000.CG1000 in MicroEmulator and drives its canvas with keys, the way the emulator does.
final class Phone {
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static MainCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    // A new emulator, with an empty record store.
    static MainCanvas start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "cg1000.CG1000"});
        return awaitCanvas();
    }

    // The MIDlet again, in the same emulator and record store.
    static MainCanvas restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitCanvas();
    }

    private static MainCanvas awaitCanvas() throws Exception {
        final MainCanvas previous = canvas;
        await("the canvas is shown", new Condition() {
            public boolean holds() {
                return CG1000.instance != null && Display.getDisplay(CG1000.instance).getCurrent() instanceof MainCanvas
                        && Display.getDisplay(CG1000.instance).getCurrent() != previous;
            }
        }, 10000);
        canvas = (MainCanvas) Display.getDisplay(CG1000.instance).getCurrent();
        return canvas;
    }

    // Ends the game loop of the canvas, which the emulator would otherwise leave running.
    static void stop() {
        if (canvas != null) {
            canvas.exitRequested = true;
        }
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    // Presses a key and waits until the game loop has taken it and begun its next frame, since a frame
    // clears the key at its end and would lose one pressed before.
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        long end = System.currentTimeMillis() + 300;
        do {
            Thread.sleep(10);
        } while (canvas.keyAction != 0 && System.currentTimeMillis() < end);
        Object frame = field("frameTime");
        end = System.currentTimeMillis() + 300;
        while (frame.equals(field("frameTime")) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    static void press(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key(gameAction));
        }
    }

    static void fire() throws Exception {
        press(key(Canvas.FIRE));
    }

    static int screen() throws Exception {
        Field field = MainCanvas.class.getDeclaredField("screen");
        field.setAccessible(true);
        return field.getInt(canvas);
    }

    static Object field(String name) throws Exception {
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    // 0 idle, 1 deciding, 2 waiting for keys (or asking), 3 done
    static int agentMode(int seat) throws Exception {
        Field field = UnitAgent.class.getDeclaredField("agentMode");
        field.setAccessible(true);
        return field.getInt(canvas.opponents[seat]);
    }

    // Whether the player of the seat is asked to act by keys.
    static boolean asked(int seat) throws Exception {
        return canvas.gameState[1] == seat && agentMode(seat) == 2 && !canvas.pileDragging && !canvas.blinking;
    }

    // Paints the current screen off screen, in the emulator's event thread as its own repaints are, since
    // two paints at once would share the canvas's fields; an exception fails the test.
    static void paint() throws Exception {
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(CG1000.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
                } catch (Throwable e) {
                    thrown[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("timed out painting");
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    static void await(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    static void awaitScreen(int screen) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for screen " + screen + ", at screen " + screen() + " with the cursor at "
                        + ((short[]) field("cursors"))[0]);
            }
            Thread.sleep(10);
        }
    }
}
