import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen the MIDlet shows: a level and a difficulty are chosen with the keys or the pad, and
 * the action key saves the level.
 */
public class GameCanvas extends a {

    // FontAssets indices; 0 to 2 are the number fonts of easy, medium and hard
    private static final int FONT_NUMBER_LEVEL = 3;
    private static final int FONT_SMALL = 4;
    private static final int FONT_MEDIUM = 5;
    private static final int FONT_MEDIUM_YELLOW = 6;

    // lines of the text files; the three difficulty names follow TEXT_EASY
    private static final int TEXT_SELECT = 0;
    private static final int TEXT_EXIT = 1;
    private static final int TEXT_EASY = 2;
    private static final int TEXT_LEVEL = 5;

    String[] texts;
    GameMessage[] fonts;
    private Image[] backgrounds = new Image[3];
    private Image[] headers = new Image[3];
    private Image[] grids = new Image[3];
    int difficulty;
    int level;

    public GameCanvas() {
        // a.run takes the orientation from the canvas size before MingZhu shows the canvas, so the
        // size must already be the whole screen's
        setFullScreenMode(true);
        String locale = System.getProperty("microedition.locale");
        // Index 1 loads the Spanish lines for any locale starting with "es"; a missing locale
        // gives English.
        texts = loadTexts(locale != null && locale.startsWith("es") ? 1 : 0);

        // The shipped fonts hold the six accented glyphs first, then one glyph a printable ASCII
        // character from '!' on.
        short[] charMap = new short[127];
        for (int c = 0; c < 6; c++) {
            charMap[c] = (short) c;
        }
        for (int c = '!'; c < charMap.length; c++) {
            charMap[c] = (short) (c - '!' + 6);
        }
        // One font per image path, so spritePaths must have at least as many entries.
        fonts = new GameMessage[FontAssets.imagePaths.length];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = new GameMessage(readResource(FontAssets.spritePaths[i]), readResource(FontAssets.imagePaths[i]));
            fonts[i].setCharMap(charMap);
            fonts[i].setSpacing(0, 1, 0);
        }

        try {
            // One image of each kind per difficulty, since drawFrame indexes all three by
            // difficulty.
            for (int i = 0; i < 3; i++) {
                backgrounds[i] = Image.createImage(LevelAssets.backgroundPaths[i]);
                headers[i] = Image.createImage("/" + LevelAssets.headerNames[i]);
                grids[i] = Image.createImage(LevelAssets.gridPaths[i]);
            }
        } catch (IOException e) {
            // A missing image stops construction of the canvas.
            throw new RuntimeException("error loading images");
        }

        // With nothing saved this gives 1, as RecordStorageTest checks.
        level = RecordStorage.loadValue();
        loadSounds(new int[] { 0 }, new String[] { "/music.mid" });
    }

    private byte[] readResource(String name) {
        try {
            InputStream is = getClass().getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("error loading " + name);
        }
    }

    /**
     * Resuming unpauses and starts track 0 again, looping.
     */
    protected void showNotify() {
        setPaused(false);
        playTrack(0, true);
    }

    protected void hideNotify() {
        setPaused(true);
        stopMusic();
    }

    public void updateGame() {
        if (!overlayVisible) {
            // a.run creates the touch pad only after the constructor, so its labels are set here
            overlayVisible = true;
            setSoftKeyLabels(fonts[FONT_SMALL], texts[TEXT_SELECT], texts[TEXT_EXIT]);
        }
        // left, right, up and down, each with its number key
        if (isKeyPressed(65536 | 16) && difficulty > 0) {
            difficulty--;
        }
        if (isKeyPressed(131072 | 64) && difficulty < 2) {
            difficulty++;
        }
        // The level has no upper bound but never drops below 1.
        if (isKeyPressed(16384 | 4)) {
            level++;
        }
        if (isKeyPressed(32768 | 256) && level > 1) {
            level--;
        }
        // Each save replaces the stored record instead of adding one, as RecordStorageTest checks.
        if (isActionReleased()) {
            // the layout RecordStorage.loadValue reads: a flag, then the level
            RecordStorage.open(false);
            RecordStorage.writeBoolean(true);
            RecordStorage.writeInt(level);
            RecordStorage.close();
        }
        // right soft key
        if (isKeyReleased(8192)) {
            stopMusic();
            requestStop();
        }
    }

    public void drawFrame(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int top = headers[difficulty].getHeight();
        g.drawImage(backgrounds[difficulty], w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(headers[difficulty], w / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(grids[difficulty], w / 2, h * 5 / 8, Graphics.HCENTER | Graphics.VCENTER);
        // Lines TEXT_EASY to TEXT_EASY + 2 name the three difficulties.
        fonts[FONT_MEDIUM_YELLOW].drawText(g, texts[TEXT_EASY + difficulty], w / 2, top / 3, 16);
        fonts[FONT_MEDIUM].drawText(g, texts[TEXT_LEVEL], w / 4, top + 16, 16);
        fonts[FONT_NUMBER_LEVEL].drawText(g, String.valueOf(level), w * 3 / 4, top + 20, 16);
        // The number font of the current difficulty, 12 pixels above the grid's centre.
        fonts[difficulty].drawText(g, String.valueOf(level), w / 2, h * 5 / 8 - 12, 16);
    }
}
