import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game as MingZhu starts it on a 360x640 screen. */
public class GameTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.startGame(360, 640);
    }

    @Test(timeout = 5000)
    public void keysChangeDifficultyAndLevel() throws Exception {
        assertEquals(0x2E7D32, Emulator.pixel(Emulator.frame(canvas), 2, 350));

        canvas.keyPressed(-4);
        canvas.keyReleased(-4);
        while (canvas.difficulty != 1) {
            Thread.sleep(10);
        }
        assertEquals(0xEF6C00, Emulator.pixel(Emulator.frame(canvas), 2, 350));

        // DOWN at level 1, in the same frame as LEFT
        canvas.keyPressed(-2);
        canvas.keyPressed(-3);
        while (canvas.difficulty != 0) {
            Thread.sleep(10);
        }
        assertEquals(1, canvas.level);
    }

    @Test(timeout = 5000)
    public void textsHave59LinesWithLineBreaks() {
        String[] english = canvas.loadTexts(0);
        String[] spanish = canvas.loadTexts(1);
        assertEquals(59, english.length);
        assertEquals("Select\nlevel", english[5]);
        assertEquals("F*acil", spanish[2]);
        assertEquals("", spanish[58]);
    }

    @Test
    public void animationAdvancesLoopsAndFinishes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream set = new DataOutputStream(bytes);
        set.writeByte(0);
        set.writeShort(1); // one region
        set.writeByte(0);
        for (int v : new int[] { 0, 0, 0, 4, 4 }) {
            set.writeShort(v);
        }
        set.writeShort(1); // one sprite of one part
        set.writeShort(1);
        set.writeLong(0);
        set.writeShort(1); // one sequence of three frames
        set.writeShort(3);
        for (int i = 0; i < 3 * 5; i++) {
            set.writeShort(0);
        }
        InputStream png = GameTest.class.getResourceAsStream("/smallfont.png");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        for (int b; (b = png.read()) >= 0;) {
            image.write(b);
        }
        GameMessage sprites = new GameMessage(bytes.toByteArray(), image.toByteArray());

        AnimationState state = sprites.createAnimation();
        state.frameTicks = 1;
        sprites.startAnimation(state, 0, true);
        int[] looping = { 0, 1, 1, 2, 2, 0 };
        for (int i = 0; i < looping.length; i++) {
            sprites.advanceAnimation(state);
            assertEquals(looping[i], state.frame);
        }
        assertFalse(state.finished);

        sprites.startAnimation(state, 0, false);
        int[] once = { 0, 1, 1, 2, 2, 2, 2 };
        for (int i = 0; i < once.length; i++) {
            sprites.advanceAnimation(state);
            assertEquals(once[i], state.frame);
        }
        assertTrue(state.finished);
    }

    @Test
    public void fontsMeasureAndDrawAccents() {
        // smallfont: 6-pixel boxes, spacing 1, spaceWidth 5
        assertEquals(4 * (6 + 1 + 1), canvas.fonts[4].measureWidth("Play"));
        assertEquals(4 * (6 + 1 + 1) + 5, canvas.fonts[4].measureWidth("Pl ay"));

        // mediumfontyellow: one 9x13 glyph for "*a"
        Image image = Image.createImage(40, 20);
        canvas.fonts[6].drawText(image.getGraphics(), "*a", 10, 5, 0);
        assertEquals(0xFFEB3B, Emulator.pixel(image, 18, 17));
        assertEquals(0xFFFFFF, Emulator.pixel(image, 19, 17));
        assertEquals(0xFFFFFF, Emulator.pixel(image, 22, 10));
    }
}
