/*
 * Drives one running game on a 360x640 screen through its keys, texts, sound, sprites, animation
 * and fonts. Key tests press keys on the canvas and then poll its fields until the game thread's
 * next update shows the change. The set helper writes a small binary sprite set so that transforms
 * and frame stepping can be checked pixel by pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game as MingZhu starts it on a 360x640 screen. */
public class GameTest {

    /**
     * One canvas and its game thread serve every test in the class, so a test sees the difficulty
     * and level that earlier tests left.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.startGame(360, 640);
    }

    @Test(timeout = 5000)
    public void keysChangeDifficultyAndLevel() throws Exception {
        // This pixel of the game area is covered by the difficulty's background, so its colour
        // shows which difficulty is drawn.
        assertEquals(0x2E7D32, Emulator.pixel(Emulator.frame(canvas), 2, 350));

        canvas.keyPressed(-4);
        canvas.keyReleased(-4);
        // Keys only take effect on the game thread's next update, so the test waits for difficulty
        // 1 under its 5-second timeout.
        while (canvas.difficulty != 1) {
            Thread.sleep(10);
        }
        assertEquals(0xEF6C00, Emulator.pixel(Emulator.frame(canvas), 2, 350));

        // DOWN at level 1, in the same frame as LEFT
        canvas.keyPressed(-2);
        // Both keys are held without a release, so one update sees both; difficulty drops to 0
        // while level stays at 1, because updateGame only lowers a level above 1.
        canvas.keyPressed(-3);
        while (canvas.difficulty != 0) {
            Thread.sleep(10);
        }
        assertEquals(1, canvas.level);
    }

    @Test(timeout = 5000)
    public void textsHave59LinesWithLineBreaks() {
        // Index 0 is the English file and index 1 the Spanish one, the same choice the constructor
        // makes from the locale.
        String[] english = canvas.loadTexts(0);
        // src/test/resources/text_es.txt: six lines, the last without a newline
        String[] spanish = canvas.loadTexts(1);
        assertEquals(59, english.length);
        assertEquals("Select\nlevel", english[5]);
        assertEquals("F*acil", spanish[2]);
        assertEquals("Elige\nnivel", spanish[5]);
        // The Spanish file has only six lines, yet the array still has 59 entries; lines past its
        // end come back empty.
        assertEquals("", spanish[58]);
    }

    @Test
    public void trackWithoutPlayerPlaysNothing() {
        // MicroEmulator makes no AAC player
        a.loadSounds(new int[] { 0 }, new String[] { "/music.aac" });
        // With no player made for the track, playTrack leaves getCurrentTrack at -1.
        canvas.playTrack(0, true);
        assertEquals(-1, a.getCurrentTrack());
    }

    /**
     * A set of one region, width x height at (0,0), one sprite of it per part transform, and one
     * sequence of frames of sprite 0.
     */
    private static byte[] set(int width, int height, int[] partTransforms, int frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream set = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian: a zero byte, a count of one region, a zero byte,
        // then the region's five shorts, ending with width and height.
        set.writeByte(0);
        set.writeShort(1);
        set.writeByte(0);
        for (int v : new int[] { 0, 0, 0, width, height }) {
            set.writeShort(v);
        }
        set.writeShort(partTransforms.length);
        for (int transform : partTransforms) {
            // Each sprite has one part: a count of 1, two zero fields, then the part's transform
            // code.
            set.writeShort(1);
            set.writeShort(0);
            set.writeInt(0);
            set.writeShort(transform);
        }
        set.writeShort(1);
        set.writeShort(frames);
        // Each frame of the single sequence is written as five zero shorts.
        for (int i = 0; i < frames * 5; i++) {
            set.writeShort(0);
        }
        return bytes.toByteArray();
    }

    @Test
    public void spritesMirrorAndRotate() throws Exception {
        // a 3x2 region, blue with a red top right pixel
        BufferedImage region = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 6; i++) {
            // i % 3 and i / 3 fill the 3x2 region row by row, so i == 2 is (2,0), the top right
            // pixel.
            region.setRGB(i % 3, i / 3, i == 2 ? 0xFF0000 : 0x0000FF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(region, "png", png);
        // Sprite 0 is untransformed and sprite 1 carries part transform 5; the set has no frames.
        GameMessage sprites = new GameMessage(set(3, 2, new int[] { 0, 5 }, 0), png.toByteArray());

        // code 7: mirrored, then turned 270 degrees, so (x,y) goes to (y,x)
        Image image = Image.createImage(20, 20);
        sprites.drawSpriteTransformed(image.getGraphics(), 0, 10, 10, 7, true);
        // The red pixel (2,0) maps to (0,2), which lands at (10,12).
        assertEquals(0xFF0000, Emulator.pixel(image, 10, 12));
        // code 5: (x,y) goes to (-y,-x), so the 2x3 box ends at (10,10)
        image = Image.createImage(20, 20);
        sprites.drawSpriteTransformed(image.getGraphics(), 0, 10, 10, 5, true);
        // The red pixel (2,0) maps to (0,-2); the box spans x -1..0 and y -2..0 and is shifted to
        // end at (10,10), putting red at (9,7).
        assertEquals(0xFF0000, Emulator.pixel(image, 9, 7));
        // a part's own code 5 turns the region in its box
        image = Image.createImage(20, 20);
        sprites.drawSprite(image.getGraphics(), 1, 10, 10, 0);
        // Transform 5 sends red to (0,-2), and moving the box to start at the draw point shifts it
        // by (1,2), so red lands at (11,10).
        assertEquals(0xFF0000, Emulator.pixel(image, 11, 10));
    }

    @Test
    public void animationAdvancesLoopsAndFinishes() throws Exception {
        InputStream png = GameTest.class.getResourceAsStream("/smallfont.png");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        for (int b; (b = png.read()) >= 0;) {
            image.write(b);
        }
        // Only the sprite data matters here, so any image will do; the set has a 4x4 region and
        // three frames.
        GameMessage sprites = new GameMessage(set(4, 4, new int[] { 0 }, 3), image.toByteArray());

        AnimationState state = sprites.createAnimation();
        state.frameTicks = 1;
        sprites.startAnimation(state, 0, true);
        // With frameTicks 1, the first advance stays on frame 0, and frames 1 and 2 then hold for
        // two advances each before the loop returns to 0.
        int[] looping = { 0, 1, 1, 2, 2, 0 };
        for (int i = 0; i < looping.length; i++) {
            sprites.advanceAnimation(state);
            assertEquals(looping[i], state.frame);
        }
        assertFalse(state.finished);

        sprites.startAnimation(state, 0, false);
        // Without looping, the state stays on the last frame and is marked finished.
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
        // Each of the four glyphs takes 6 + 1 + 1 = 8 pixels, which gives 32 for "Play"; the space
        // adds spaceWidth 5, which gives 37.
        assertEquals(4 * (6 + 1 + 1) + 5, canvas.fonts[4].measureWidth("Pl ay"));

        // mediumfontyellow: one 9x13 glyph for "*a"
        Image image = Image.createImage(40, 20);
        canvas.fonts[6].drawText(image.getGraphics(), "*a", 10, 5, 0);
        // The glyph's colour appears at (18,17), while the pixels beside it and above it stay
        // white.
        assertEquals(0xFFEB3B, Emulator.pixel(image, 18, 17));
        assertEquals(0xFFFFFF, Emulator.pixel(image, 19, 17));
        assertEquals(0xFFFFFF, Emulator.pixel(image, 22, 10));
    }
}
