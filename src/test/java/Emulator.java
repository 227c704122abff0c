/*
 * Sets up MicroEmulator's headless device so the MIDP classes work under plain JUnit, then starts
 * MingZhu and hands tests its canvas. device must run before any MIDP call, and startGame runs it
 * ahead of startApp. frame, pixel and screen let tests read what was painted, and gameThreads
 * counts the live game loops by their stacks.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Gives the MIDP classes MicroEmulator's headless device and an in-memory record store, and
 * starts the game as the MIDlet does.
 */
final class Emulator {

    /** The screen as MicroEmulator last painted it. */
    static Image screen;

    static void device(int width, int height) {
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        displayComponent.addDisplayRepaintListener(new DisplayRepaintListener() {
            // Each repaint replaces screen, so it holds the latest frame the event thread painted.
            public void repaintInvoked(MutableImage image) { screen = image; }
        });
        EmulatorContext context = new EmulatorContext() {
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Resources load through MingZhu's class, so the game's classpath files serve as the
            // device's resources.
            public InputStream getResourceAsStream(String name) { return MingZhu.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // The memory option keeps the record store in memory, and the resizable device makes the
        // screen the requested width and height.
        new Common(context).initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory",
                "--resizableDevice", String.valueOf(width), String.valueOf(height) })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** Starts the MIDlet and waits for the game thread's first frame, which sets up the pad. */
    static GameCanvas startGame(int width, int height) throws Exception {
        device(width, height);
        MingZhu midlet = new MingZhu();
        // MicroEmulator's event thread paints for the current MIDlet
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        GameCanvas canvas = MingZhu.mGameCanvas;
        // Polls at most 200 times, 10 ms apart, so for about two seconds; if overlayVisible is
        // still false, the canvas is returned anyway.
        for (int i = 0; i < 200 && !canvas.overlayVisible; i++) {
            Thread.sleep(10);
        }
        return canvas;
    }

    /** The whole screen, pad included, painted into an image. */
    static Image frame(GameCanvas canvas) {
        // The image is 280 pixels wider than the canvas in landscape, or 280 taller in portrait,
        // which leaves room for the pad beside or below the game area.
        Image image = Image.createImage(canvas.getWidth() + (canvas.isLandscape() ? 280 : 0),
                canvas.getHeight() + (canvas.isLandscape() ? 0 : 280));
        // paint draws straight into the image's graphics, apart from the device's own repaint.
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so tests compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** How many threads run a.run, the game loop. */
    static int gameThreads() {
        int n = 0;
        // Ten spare slots allow for threads started between activeCount and enumerate, and the
        // loop walks only the count that enumerate returns.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++) {
                // The break counts a thread once, however many a.run frames its stack holds.
                if (stack[j].getClassName().equals("a") && stack[j].getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}
