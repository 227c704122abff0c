import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The pad under the game area, as a.run sets it up on a 360x640 screen. */
public class TouchControlsTest {

    static void tap(GameCanvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void waitFor(GameCanvas canvas, int difficulty) throws InterruptedException {
        // Has no timeout of its own and relies on the test's timeout.
        while (canvas.difficulty != difficulty) {
            Thread.sleep(10);
        }
    }

    private static boolean shows(Image image, int color, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (Emulator.pixel(image, x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test(timeout = 5000)
    public void portraitPadPaintsAndSendsKeys() throws Exception {
        GameCanvas canvas = Emulator.startGame(360, 640);
        // right arrow, then the left one
        tap(canvas, 298, 530);
        waitFor(canvas, 1);

        // Held but not yet released, so the frame shows the left arrow pressed and the right one
        // not.
        canvas.pointerPressed(60, 530);
        Image frame = Emulator.frame(canvas);
        assertEquals(0xADA1A1, Emulator.pixel(frame, 2, 362));
        assertEquals(0x1E88E5, Emulator.pixel(frame, 60, 530));
        assertEquals(0x4A4A4A, Emulator.pixel(frame, 298, 530));
        // "Exit" in smallfont on the right soft key
        assertTrue(shows(frame, 0xFFFFFF, 183, 366, 354, 426));
        canvas.pointerReleased(60, 530);
        waitFor(canvas, 0);
        // each frame repaints the pad on the screen too
        assertEquals(0xADA1A1, Emulator.pixel(Emulator.screen, 2, 500));

        // an item, drawn in the left soft-key slot while the left label is empty
        canvas.setSoftKeyLabels(canvas.fonts[4], "", "Exit");
        canvas.layer.setItems(canvas.fonts[6], 6);
        assertTrue(shows(Emulator.frame(canvas), 0xFFEB3B, 6, 366, 177, 426));

        // a touch that starts off every button and ends on the right soft key, then one that
        // presses that key and ends off every button
        canvas.pointerPressed(2, 362);
        canvas.pointerReleased(270, 400);
        tap(canvas, 298, 530);
        waitFor(canvas, 1);
        Thread.sleep(200);
        assertEquals(1, Emulator.gameThreads());
        // Pressing the soft key and releasing it off every button still stops the game, so the
        // game loop ends.
        canvas.pointerPressed(270, 400);
        canvas.pointerReleased(2, 362);
        while (Emulator.gameThreads() > 0) {
            Thread.sleep(10);
        }
    }
}
