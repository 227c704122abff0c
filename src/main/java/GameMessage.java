/*
 * Parses a binary sprite description (image regions, sprites built from placed regions, and
 * animation sequences of sprite frames) plus one image, then draws text, sprites and animations
 * from them. Each text char maps through the char map to a sprite id, and layoutText fills
 * per-line start positions that drawText then walks. Sprites are drawn by composing translations,
 * quarter turns and flips onto one shared 3x3 integer matrix. drawTransformedRegion turns that
 * matrix back into a Sprite transform and an origin for Graphics.drawRegion. setCharMap must run
 * before any text is measured or drawn.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameMessage {
    /**
     * Only one image is loaded, at index 0, and imageIndex is set to 0 to select it.
     */
    private Image[] images;
    /**
     * Indexed directly by char code, so it must be longer than the highest code drawn or measured.
     * Entries 0 to 5 also serve the '*' accent codes; those indices are below ' ', so the plain
     * glyph lookup never reaches them.
     */
    private short[] charMap;
    /**
     * One row per image region: [0] is a kind byte, [2] and [3] are the source x and y in the
     * image, and [4] and [5] are its width and height. drawRegion and drawTransformedRegion read
     * slots 2 to 5.
     */
    private short[][] regions;
    /**
     * One [minX, minY, maxX, maxY] box per sprite, computed in load from its parts; the text
     * advance uses maxX - minX.
     */
    private short[][] bounds;
    /**
     * For each sprite, its parts as [regionId, offsetX, offsetY, transformation code], drawn in
     * stored order so later parts paint over earlier ones.
     */
    private short[][][] parts;

    /**
     * For each animation sequence, its frames as [spriteId, offsetX, offsetY, transformation code,
     * slot 4]; drawAnimation reads slots 0 to 3.
     */
    private short[][][] frames;

    /**
     * Height of the tallest sprite box, set in load and used as the line step for text.
     */
    private int lineHeight;
    
    private int imageIndex;

    /**
     * Pixels added after each glyph, on top of its box width plus one.
     */
    private int spacing = 1;
    private int lineSpacing = 1;

    /**
     * Stays 0 until setSpacing runs, so spaces take no width before then.
     */
    private int spaceWidth;
    
    /**
     * Start x of each text line, filled by layoutText. With 60 entries, a string with 60 or more
     * newlines makes layoutText throw ArrayIndexOutOfBoundsException.
     */
    private short[] lineStartX = new short[60];
    private short[] lineStartY = new short[60];

    /**
     * Every AnimationState made by createAnimation is appended here.
     */
    private Vector animations;

    /**
     * Current affine matrix for column vectors (x, y, 1), with the translation in [0][2] and
     * [1][2]. Every operation multiplies onto its right, so it acts on points before the
     * operations already in the matrix.
     */
    private int[][] transform;
    /**
     * Shared by translate, mirrorX and rotateQuarter to build the matrix each one multiplies in.
     */
    private int[][] tempMatrix;
    /**
     * A single save slot. drawSprite and drawSpriteTransformed save into it before each part and
     * restore after, so each part starts from the sprite's own matrix.
     */
    private int[][] savedMatrix;
    /**
     * scratchA holds each input point, scratchB the transformed origin and scratchC the
     * transformed far corner, so drawTransformedRegion allocates no arrays per draw.
     */
    private int[] scratchA;
    private int[] scratchB;
    private int[] scratchC;

    /**
     * Builds from the sprite data bytes and the encoded image bytes; a read failure surfaces from
     * load as a RuntimeException.
     */
    public GameMessage(byte[] sets, byte[] image) {
        load(sets, image, null);
    }

    /**
     * Reads sections in a fixed order: an int header, then regions, then sprites with their parts,
     * then animation sequences. All values are big-endian, as DataInputStream reads them.
     */
    private void load(byte[] sets, byte[] image, byte[][] multiSets) {
        transform = new int[3][3];
        tempMatrix = new int[3][3];
        savedMatrix = new int[3][3];
        scratchA = new int[3];
        scratchB = new int[3];
        scratchC = new int[3];

        animations = new Vector();

        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(sets));
            // A signed byte gives the number of header ints; they are read here so the stream is
            // positioned at the region table.
            int[] vals = new int[dataInputStream.readByte()];
            for (int j = 0; j < vals.length; j++) {
                vals[j] = dataInputStream.readInt();
            }

            // Each region record is one byte followed by five shorts, 11 bytes in all.
            regions = new short[dataInputStream.readShort()][6];
            for (int i = 0; i < regions.length; i++) {
                regions[i][0] = dataInputStream.readByte();
                regions[i][1] = dataInputStream.readShort();
                regions[i][2] = dataInputStream.readShort();
                regions[i][3] = dataInputStream.readShort();
                regions[i][4] = dataInputStream.readShort();
                regions[i][5] = dataInputStream.readShort();
            }

            // The sprite count sizes both bounds and parts, so a sprite id indexes both.
            bounds = new short[dataInputStream.readShort()][4];

            parts = new short[bounds.length][][];
            // Reset so the loop below can take the maximum over all sprites.
            lineHeight = 0;

            for (int i = 0; i < parts.length; i++) {
                // The box starts at 0, so it always contains the sprite origin: parts spanning x 3
                // to 10 give minX 0 and maxX 10, not 3.
                short boundX0 = 0;
                short boundY0 = 0;
                short boundX1 = 0;
                short boundY1 = 0;

                parts[i] = new short[dataInputStream.readShort()][4];
                for (int j = 0; j < parts[i].length; j++) {
                    // Each part is stored as regionId, x, y, transformation in the stream;
                    // regionId must index an already-read region.
                    short regionId = ( parts[i][j][0] = dataInputStream.readShort() );
                    parts[i][j][1] = dataInputStream.readShort();
                    parts[i][j][2] = dataInputStream.readShort();
                    parts[i][j][3] = dataInputStream.readShort();

                    // Kind 0 takes the width and height from slots 4 and 5, and any other kind
                    // uses slot 3 for both. The part's transformation code is not applied, so a
                    // quarter-turned part still counts its unrotated extent.
                    short partWidth = regions[regionId][0] == 0 ? regions[regionId][4] : regions[regionId][3];
                    short partHeight = regions[regionId][0] == 0 ? regions[regionId][5] : regions[regionId][3];

                    short partX = parts[i][j][1];
                    short partY = parts[i][j][2];

                    if (partX < boundX0) {
                        boundX0 = partX;
                    }

                    if (partX + partWidth > boundX1) {
                        boundX1 = (short) (partX + partWidth);
                    }

                    if (partY < boundY0) {
                        boundY0 = partY;
                    }

                    if (partY + partHeight > boundY1) {
                        boundY1 = (short) (partY + partHeight);
                    }
                }

                bounds[i][0] = boundX0;
                bounds[i][1] = boundY0;
                bounds[i][2] = boundX1;
                bounds[i][3] = boundY1;

                // minY is at most 0 and maxY at least 0, so this equals maxY - minY. A part at y
                // -2 with height 9 gives a box from -2 to 7 and a height of 9.
                int sprHeight = Math.abs(bounds[i][3] - bounds[i][1]);
                lineHeight = (sprHeight > lineHeight) ? sprHeight : lineHeight;
            }

            // Each sequence is a frame count followed by five shorts per frame.
            frames = new short[dataInputStream.readShort()][][];

            for (int i = 0; i < frames.length; i++) {
                frames[i] = new short[dataInputStream.readShort()][5];

                for (int j = 0; j < frames[i].length; j++) {
                    frames[i][j][0] = dataInputStream.readShort();
                    // The second short of each record goes to slot 4, so the file order is
                    // spriteId, slot 4, x, y, transformation.
                    frames[i][j][4] = dataInputStream.readShort();
                    frames[i][j][1] = dataInputStream.readShort();
                    frames[i][j][2] = dataInputStream.readShort();
                    frames[i][j][3] = dataInputStream.readShort();
                }
            }

            dataInputStream.close();
            images = new Image[1];
            // Decoded with MIDP's Image.createImage only after the sprite data has been fully
            // read.
            images[0] = Image.createImage(image, 0, image.length);
            imageIndex = 0;
        } catch (IOException e) {
            // Any IOException, including EOFException from truncated data, is rethrown unchecked,
            // and the fields assigned before it stay as they are.
            throw new RuntimeException("error al cargar sprite");
        }
    }

    /**
     * spaceWidth is set to 5 and lineSpacing to 0 whatever is passed; glyphSpacing sets the gap
     * added after each glyph.
     */
    public final void setSpacing(int tab, int glyphSpacing, int space) {
        spaceWidth = 5;
        spacing = glyphSpacing;
        lineSpacing = 0;        
    }

    /**
     * Copies the caller's array, so later changes to that array do not alter the mapping.
     */
    public final void setCharMap(short[] map) {
        charMap = new short[map.length];
        System.arraycopy(map, 0, charMap, 0, map.length);
    }

    /**
     * Adds up the first line only and returns at the first newline. Each glyph adds its box width
     * plus 1 plus spacing, so glyphs 5 and 6 wide with spacing 1 give 7 + 8 = 15. '*', 'Â' and
     * control chars other than newline add nothing, and the letter after '*' is measured with its
     * own charMap entry.
     */
    public final int measureWidth(String s) {
        if(s == null || s.length() == 0) { return 0; }
        int w = 0;
        int l = s.length();
        for(int i = 0; i < l; i++) {
            char c;
            if((c = s.charAt(i)) != 'Â' && c != '*')
            {
	            if(c == ' ')
	                w += spaceWidth;
	            else
	            if(c > ' ') 
	            {
	                int charIndex = charMap[c];
	                w += (bounds[charIndex][2] - bounds[charIndex][0]) + 1 + spacing;
	            } 
	            else 
	            if(c == '\n')
	                return w;
			}
        }
        return w;
    }
    
    /**
     * Each line with content adds lineHeight once, and each newline adds lineSpacing. When
     * countEmptyLines is true, an empty line adds lineHeight: "a\n\nb" gives 3 lineHeights + 1
     * lineSpacing.
     */
    public final int measureHeight(String s, boolean countEmptyLines) {
        if(s == null || s.length() == 0) { return 0; }
        int h = 0;
        // True once the current line's lineHeight has been added, so later chars on the same line
        // add nothing more.
        boolean newLine = false;
        int l = s.length();
        for(int i = 0; i < l; i++) {
            char c;
            if((c = s.charAt(i)) != 'Â' && c != '*')
            {
	            if(c == '\n')
	            {
	                // When countEmptyLines is false, every newline adds only lineSpacing, so
	                // "a\n\nb" gives 2 lineHeights + 2 lineSpacings.
	                h += (countEmptyLines && !newLine) ? lineHeight : lineSpacing;
	                newLine = false;
	            }
	            else
	            if(!newLine)
	            {
	                h += lineHeight;
	                newLine = true;
	            }
			}
        }
        return h;
    }

    /**
     * Lays out all lines first with the same flags, then draws. Each newline moves to the next
     * precomputed line start, so layoutText and this loop must count newlines the same way.
     */
    public final void drawText(Graphics g, String s, int x, int y, int flags) {
        int index = 0;

        layoutText(s, x, y, flags);
        x = lineStartX[index];
        y = lineStartY[index];
        for(int i = 0; i < s.length(); i++)
        {
            char c;
            // 'Â' is skipped without advancing x.
            if ((c = s.charAt(i)) != 'Â')
                if (c == ' ')
                    x += spaceWidth;
                else if (c == '*') {
                    // '*' followed by a letter selects one of the accented glyphs
                    i++;
                    // Letters outside this list keep j at 0, the same glyph as 'n'. A '*' at the
                    // very end of the string makes charAt throw StringIndexOutOfBoundsException.
                    int j = 0;
                    switch (s.charAt(i)) {
                        case 'A':
                        case 'a':
                            j = 1;
                            break;
                        case 'E':
                        case 'e':
                            j = 2;
                            break;
                        case 'I':
                        case 'i':
                            j = 3;
                            break;
                        case 'O':
                        case 'o':
                            j = 4;
                            break;
                        case 'N':
                        case 'n':
                            j = 0;
                            break;
                        case 'U':
                        case 'u':
                            j = 5;
                            break;
                    }
                    int charIndex = charMap[j];
                    drawSprite(g, charIndex, x, y, 0);
                    x += (bounds[charIndex][2] - bounds[charIndex][0]) + 1 + spacing;
                    continue;
                } else if (c > ' ') {
                    // Control chars other than '\n' fall through every branch and neither draw nor
                    // advance.
                    int charIndex = charMap[c];
                    drawSprite(g, charIndex, x, y, 0);
                    x += (bounds[charIndex][2] - bounds[charIndex][0]) + 1 + spacing;
                } else if(c == '\n') {
                    // Steps to the start layoutText stored for the next line, setting x and y
                    // together.
                    index++;
                    x = lineStartX[index];
                    y = lineStartY[index];
                }
        }
    }

    /**
     * Draws the string as a column running downward from (tx, ty); the spaceWidth parameter hides
     * the field and sets the step. An empty string makes charAt(0) throw.
     */
    public final void drawSpacedText(Graphics graphics, String s, int tx, int ty, int flags, int spaceWidth) {
        // Of flags 36, layoutText tests only bit 32, and with one char and no newline h is 0, so
        // the start is exactly (tx, ty). The first char must still have a charMap entry.
        layoutText("" + s.charAt(0), tx, ty, 36);

        int x = lineStartX[0];
        int y = lineStartY[0];

        // characters are laid out vertically, one every spaceWidth pixels
        for (int i = 0; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) != 'Â') {
	            if(c == ' ') {
	                y += spaceWidth;
	            } else {
	                if(c == '*') {
	                    i++;
	                    int index = 0;
	                    switch(s.charAt(i)) {
	                        case 'A':
	                        case 'a':
	                            index = 1;
	                            break;
	                        case 'E':
	                        case 'e':
	                            index = 2;
	                            break;
	                        case 'I':
	                        case 'i':
	                            index = 3;
	                            break;
	                        case 'O':
	                        case 'o':
	                            index = 4;
	                            break;
	                        case 'N':
	                        case 'n':
	                            index = 0;
	                            break;
	                        case 'U':
	                        case 'u':
	                            index = 5;
	                            break;
	                    }
	                    int charIndex = charMap[index];
	                    // An accented glyph takes one and a half steps: with spaceWidth 10, y
	                    // moves 5 before it is drawn and 10 after.
	                    y += spaceWidth >> 1;
	                    drawSprite(graphics, charIndex, x, y, 0);
	                    y += spaceWidth;
	                } else if(c > ' ') {
	                    drawSprite(graphics, charMap[c], x, y, 0);
	                    y += spaceWidth;
	                } else if(c == '\n') {
	                    // A newline advances one step, like a space, instead of starting a new
	                    // column.
	                    y += spaceWidth;
	                }
                }
            }
        }
    }

    // Computes the start position of every line according to the alignment flags.
    private void layoutText(String s, int x, int y, int flags) {
        // Flags 0 become 9. Bit 8 is set, so the last line starts at y, and bit 1 is not tested
        // here, which leaves x as the left edge.
        if(flags == 0) { flags = 9; }
        int tx = x;
        int ty = y;
        int index = 0;
        int w = 0;
        int h = 0;

        int l = s.length();
        for(int i=0; i<l; i++) {
            char c;
            // '*' and 'Â' add no width here, and the letter after '*' is measured with its plain
            // glyph.
            if((c = s.charAt(i)) != 'Â' && c!='*') {
                if(c == ' ') {
                    // A space counts spaceWidth, as drawText and measureWidth advance it.
                    w += spaceWidth;
                } else if(c > ' ') {
                    int charIndex = charMap[c];
                    w += (bounds[charIndex][2] - bounds[charIndex][0]) + 1 + spacing;
                    continue;
                } else if(c == '\n') {
                    // Bit 16 centres each line on x and bit 2 right-aligns it at x; otherwise the
                    // line starts at x. A 40-pixel line with x 100 starts at 80 when centred and
                    // at 60 when right-aligned.
                    if((flags & 16) != 0) {
                        tx = x - (w >> 1);
                    } else if((flags & 2) != 0) {
                        tx = x - w;
                    }

                    lineStartX[index] = (short) tx;
                    index++;
                    tx = x;
                    // Only lines ended by a newline add to h, so a three-line block gives h = 2 *
                    // (lineHeight + lineSpacing).
                    h += lineHeight + lineSpacing;
                    w = 0;
                }
            }
        }

        // The last line has no newline after it, so it is aligned here with the same rules.
        if((flags & 16) != 0) {
            tx = x - (w / 2);
        } else if((flags & 2) != 0) {
            tx = x - w;
        }

        lineStartX[index] = (short) tx;
        // Bit 8 moves the block up by h so the last line starts at y, and bit 32 moves it up by h
        // / 2. With lineHeight 10, lineSpacing 0 and three lines at y 100, bit 8 gives starts 80,
        // 90, 100 and bit 32 gives 90, 100, 110.
        if((flags & 8) != 0) {
            ty -= h;
        } else if((flags & 32) != 0) {
            ty -= h >> 1;
        }

        // Lines are evenly spaced by lineHeight + lineSpacing from the adjusted top.
        for(int i = 0; i <= index; i++) {
            lineStartY[i] = (short) (ty + (i * (lineHeight + lineSpacing)));
        }
    }

    /**
     * Draws one image region, not a sprite. Codes 1 to 7 map to Sprite transforms, and any other
     * code draws untransformed.
     */
    public final void drawRegion(Graphics g, int region, int tx, int ty, int transformation) {
        // Reads the region's source rectangle straight from slots 2 to 5, whatever its kind byte.
        short rxpos = regions[region][2];
        short rypos = regions[region][3];
        short rwidth = regions[region][4];
        short rheight = regions[region][5];
        Image image = images[imageIndex];
        int transId = 0;
        
        if(transformation == 1) {
         transId = Sprite.TRANS_ROT90;//5
        }else if(transformation == 2){
        	transId = Sprite.TRANS_ROT180;//3
        }else if(transformation == 3){
        	transId = Sprite.TRANS_ROT270;//6
        }else if(transformation == 4){
        	transId = Sprite.TRANS_MIRROR;//2
        }else if(transformation == 5){
        	transId = Sprite.TRANS_MIRROR_ROT90;//7
        }else if(transformation == 6){
        	transId = Sprite.TRANS_MIRROR_ROT180;//1
        }else if(transformation == 7){
        	transId = Sprite.TRANS_MIRROR_ROT270;//4
        }
        // MIDP treats anchor 0 as TOP | LEFT, so (tx, ty) is the top-left of the drawn, already
        // transformed region.
        g.drawRegion(image, rxpos, rypos, rwidth, rheight, transId, tx, ty, 0);
    }

    /**
     * Applies the part's transform on top of the current matrix and leaves it there, so callers
     * save and restore around each call. The Sprite transform for g.drawRegion is found by where the
     * region's far corner lands.
     */
    private void drawTransformedRegion(Graphics g, int region, int transformation) {
        short rxpos = regions[region][2];
        short rypos = regions[region][3];
        short rwidth = regions[region][4];
        short rheight = regions[region][5];

        Image image = images[imageIndex];

        // The codes map onto the matrix as follows: 1 sends (x, y) to (-y, x), 2 to (-x, -y), 3 to
        // (y, -x), 4 to (-x, y), 5 to (-y, -x), 6 to (x, -y) and 7 to (y, x). Any other code adds
        // nothing.
        switch(transformation) {
            default:
                break;
            case 1:
                rotateQuarter(1);
                break;
            case 2:
                rotateQuarter(2);
                break;
            case 3:
                rotateQuarter(3);
                break;
            case 4:
                mirrorX(-1, 1);
                break;
            case 5:
                mirrorX(-1, 1);
                rotateQuarter(-1);
                break;
            case 6:
                mirrorX(-1, 1);
                rotateQuarter(2);
                break;
            case 7:
                mirrorX(-1, 1);
                rotateQuarter(1);
                break;
        }

        int[] a = scratchA;
        int[] b = scratchB;
        int[] c = scratchC;

        a[0] = 0;
        a[1] = 0;
        a[2] = 1;
        
        // The transformed local origin becomes the draw position before any corner shift.
        transformVector(a, b);

        int offSumX = rwidth;
        short offSumY = rheight;

        // keeps square regions distinguishable after rotation
        if(rwidth == rheight) {
            // For an 8 x 8 region the corner becomes (9, 8). A quarter turn then gives (-8, 9) and
            // a mirror gives (-9, 8); without the extra pixel both would be (-8, 8).
            offSumX++;
        }
        
        a[0] = offSumX;
        a[1] = offSumY;
        a[2] = 1;
        
        transformVector(a, c);

        int transType = 0;
        int x0,y0;
        x0 = b[0];
        y0 = b[1];

        // Subtracting the origin leaves only the matrix's linear part applied to the corner, so
        // translations do not affect the match.
        a[0] = (c[0] - b[0]);
        a[1] = (c[1] - b[1]);

        // derive the Sprite transform from where the transformed corner ends up
        if(a[0] == offSumX && a[1] == offSumY) {
            transType = Sprite.TRANS_NONE;//0
        }else
        if(a[0] == -offSumX && a[1] == offSumY) {
            // With no transform of its own, g.drawRegion anchors the top-left corner, so the origin
            // is shifted back by the extent that now lies on the negative side.
            if(transformation == Sprite.TRANS_NONE)
            { 
            	x0 -= rwidth;
            }
            transType = Sprite.TRANS_MIRROR;//2
        }else
        if(a[0] == offSumX && a[1] == -offSumY) {
        	// As in the mirror case, the origin shifts only when the part's own code is 0, meaning
        	// the flip came from the matrix the part was drawn with. Here the height lies on the
        	// negative side.
        	if(transformation == Sprite.TRANS_NONE)
            {
        		y0 -= rheight;
            }
            transType = Sprite.TRANS_MIRROR_ROT180;//1
        }else
        if(a[0] == -offSumY && a[1] == -offSumX) {
        	// Both extents lie on the negative side, with width and height swapped by the quarter
        	// turn, so x moves back by the height and y by the width.
        	if(transformation == 0) 
        	{ x0 -= rheight; y0 -= rwidth; }
            transType = Sprite.TRANS_MIRROR_ROT90;//7
        }else
        if(a[0] == -offSumY && a[1] == offSumX) {
        	if(transformation == 0) { x0 -= rheight; }
            transType = Sprite.TRANS_ROT90;//5
        }else
        if(a[0] == -offSumX && a[1] == -offSumY) {
        	if(transformation == 0)
            {
                x0 -= rwidth;
                y0 -= rheight;
            }
            transType = Sprite.TRANS_ROT180;//3
        }else
        if(a[0] == offSumY && a[1] == -offSumX) {
        	if(transformation == 0) 
            { y0 -= rwidth; }
            transType = Sprite.TRANS_ROT270;//6
        }else
        if(a[0] == offSumY && a[1] == offSumX) {
            transType = Sprite.TRANS_MIRROR_ROT270;//4
        }

        g.drawRegion(image, rxpos, rypos, rwidth, rheight, transType, x0, y0, 0);
    }

    public final int getWidth(int region1) {
        // Box extent without the extra pixel that the text advance adds: a box from 0 to 5 gives 5
        // here but a 7-pixel advance with spacing 1.
        return bounds[region1][2] - bounds[region1][0];
    }

    public final int getHeight(int region) {
        return bounds[region][3] - bounds[region][1];
    }

    public final int getRegionWidth(int region) {
        // Reads slot 4 directly, whatever the region's kind byte.
        return regions[region][4];
    }

    public final int getRegionHeight(int region) {
        return regions[region][5];
    }

    /**
     * Each part is drawn from a copy of the sprite-origin matrix: saved, moved by the part offset,
     * drawn, then restored, so part offsets never accumulate.
     */
    public final void drawSprite(Graphics g, int id, int x, int y, int transformation) {
        // Starts from identity so a matrix left by an earlier draw does not carry over.
        resetTransform();
        translate(x, y);
        for(int i = 0; i < parts[id].length; i++) {
            saveTransform(savedMatrix);
            translate(parts[id][i][1], parts[id][i][2]);
            drawTransformedRegion(g, parts[id][i][0], parts[id][i][3]);
            restoreTransform(savedMatrix);
        }
    }

    /**
     * With align false the current matrix is kept, which lets drawAnimation apply its own offsets
     * first; x and y are then not used. With align true it restarts from a translation to (x, y).
     * The sprite-level code is multiplied on after that translation, so part offsets turn around
     * the sprite origin: code 2 draws a part placed at (4, 0) at x - 4.
     */
    public final void drawSpriteTransformed(Graphics g, int id, int x, int y, int transformation, boolean align) {
        if(align) {
            resetTransform();
            translate(x, y);
        }

        switch(transformation) {
            case 1:
            	rotateQuarter(1);
            	break;

            case 2:
            	rotateQuarter(2);
            break;

            case 3:
            	rotateQuarter(3);
            break;
            case 4:
            	mirrorX(-1, 1);
            	break;
            case 5:
            	mirrorX(-1, 1);
            	rotateQuarter(-1);
            break;
            case 6:
            	mirrorX(-1, 1);
            	rotateQuarter(2);
            break;
            case 7:
            	mirrorX(-1, 1);
            	rotateQuarter(1);
            break;
            default:
            break;
        }

        for(int i = 0; i < parts[id].length; i++) {
            saveTransform(savedMatrix);
            translate(parts[id][i][1], parts[id][i][2]);
            drawTransformedRegion(g, parts[ id ][ i ][ 0 ], parts[ id ][ i ][ 3 ]);
            restoreTransform(savedMatrix);
        }
    }

    /**
     * Starts at frame 0 with frameTicks 0, so each advance moves one frame. The state stays
     * registered in animations.
     */
    public final AnimationState createAnimation() {
        AnimationState animState = new AnimationState();
        animState.frame = 0;
        animState.frameTicks = 0;
        animState.tick = 0;
        animState.looping = false;
        animState.finished = false;

        animations.addElement(animState);
        return animState;
    }

    /**
     * Restarts the state on sequence id from frame 0 and leaves frameTicks as it was.
     */
    public final void startAnimation(AnimationState animState, int id, boolean looping) {
        animState.sequence = id;
        animState.looping = looping;
        animState.paused = false;
        animState.finished = false;
        animState.tick = 0;
        animState.frame = 0;
    }

    /**
     * A frame lasts frameTicks + 1 calls: tick counts up to frameTicks, and the next call resets
     * it and moves on. With frameTicks 2, each frame shows for 3 calls.
     */
    public final void advanceAnimation(AnimationState animState) 
    {
        // Once finished, calls change nothing until startAnimation clears the flag.
        if(!animState.finished) 
        {
        	int frame = animState.frame;
    		
	        if(animState.tick < animState.frameTicks) 
	        {
	            if(!animState.paused) { animState.tick++; } else{animState.tick--;}
	        } 
	        else 
	        {
	            animState.tick = 0;
	            int id = animState.sequence;
	            frame++;
	            // Past the last frame, a looping sequence wraps to 0. Any other sequence stays on
	            // its last frame and is marked finished, so a 3-frame one-shot ends showing frame
	            // 2.
	            if(!animState.paused && frame >= frames[id].length)
	            {
	                if(!animState.looping) 
	                {
	                    frame--;
	                    animState.finished = true;
	                } 
	                else 
	                {
	                    frame = 0;
	                }
	            } 
	            else 
	            if(frame <= 0) 
	            {
	                if(animState.looping) 
	                {
	                    frame = frames[id].length - 1;
	                } 
	                else 
	                {
	                    frame = 0;
	                    animState.finished = true;
	                }
	            }
	            
	            animState.frame = frame;
	        }
        }
    }

    /**
     * Moves to (x, y), then by the current frame's offset, and draws the frame's sprite with its
     * code; align false keeps both translations.
     */
    public final void drawAnimation(Graphics g, AnimationState animState, int x, int y, int flags) {
        resetTransform();
        translate(x, y);
        translate(frames[animState.sequence][animState.frame][1], frames[animState.sequence][animState.frame][2]);
        drawSpriteTransformed(g, frames[animState.sequence][animState.frame][0], 0, 0, frames[animState.sequence][animState.frame][3], false);
    }

    private void resetTransform() {
        /*m00*/ transform[0][0] = 1;//(row 0, column 0)
        /*m01*/ transform[0][1] = 0;
        /*m02*/ transform[0][2] = 0;
        /*m10*/ transform[1][0] = 0;
        /*m11*/ transform[1][1] = 1;
        /*m12*/ transform[1][2] = 0;
        /*m20*/ transform[2][0] = 0;
        /*m21*/ transform[2][1] = 0;
        /*m22*/ transform[2][2] = 1;
    }

    /**
     * Scales x by dx and y by dy. Every caller here passes (-1, 1), which negates x before the
     * transforms already in the matrix.
     */
    private void mirrorX(int dx, int dy) 
    {//(flip along y axis)
        tempMatrix[0][0] = dx;
        tempMatrix[0][1] = 0;
        tempMatrix[0][2] = 0;

        tempMatrix[1][0] = 0;
        tempMatrix[1][1] = dy;
        tempMatrix[1][2] = 0;

        tempMatrix[2][0] = 0;
        tempMatrix[2][1] = 0;
        tempMatrix[2][2] = 1;

        multiplyMatrix(tempMatrix);
    }

    /**
     * The multiplication is on the right, so the offset is in the current local frame: after
     * rotateQuarter(2), translate(4, 0) moves 4 pixels left on screen.
     */
    private void translate(int dx, int dy) {
        tempMatrix[0][0] = 1;
        tempMatrix[0][1] = 0;
        tempMatrix[0][2] = dx;

        tempMatrix[1][0] = 0;
        tempMatrix[1][1] = 1;
        tempMatrix[1][2] = dy;

        tempMatrix[2][0] = 0;
        tempMatrix[2][1] = 0;
        tempMatrix[2][2] = 1;

        multiplyMatrix(tempMatrix);
    }

    /**
     * 1 maps (x, y) to (-y, x), a clockwise quarter turn on a y-down screen. Both -1 and 3 map to
     * (y, -x), and 2 maps to (-x, -y). Any other angle leaves the linear part all zero.
     */
    private void rotateQuarter(int angle) 
    {
        int m00 = 0;
        int m01 = 0;
        int m10 = 0;
        int m11 = 0;
        
        if(angle == 1)
        {
        	m01 = -1;
        	m10 = 1;
        }else
        if(angle == -1)
        {
        	m01 = 1;
        	m10 = -1;
        }else
        if(angle == 2)
        {
        	m00 = -1;
        	m11 = -1;
        }else
        if(angle == 3)
        {
            m01 = 1;
            m10 = -1;
        }
        
        tempMatrix[0][0] = m00;
        tempMatrix[0][1] = m01;
        tempMatrix[0][2] = 0;

        tempMatrix[1][0] = m10;
        tempMatrix[1][1] = m11;
        tempMatrix[1][2] = 0;

        tempMatrix[2][0] = 0;
        tempMatrix[2][1] = 0;
        tempMatrix[2][2] = 1;

        multiplyMatrix(tempMatrix);
    }

    /**
     * Sets transform to transform times matrix, computing all nine products into locals first so
     * no entry is overwritten while it is still needed.
     */
    private void multiplyMatrix(int[][] matrix) {
        int m00 = transform[0][0] * matrix[0][0] + transform[0][1] * matrix[1][0] + transform[0][2] * matrix[2][0];
        int m01 = transform[0][0] * matrix[0][1] + transform[0][1] * matrix[1][1] + transform[0][2] * matrix[2][1];
        int m02 = transform[0][0] * matrix[0][2] + transform[0][1] * matrix[1][2] + transform[0][2] * matrix[2][2];

        int m10 = transform[1][0] * matrix[0][0] + transform[1][1] * matrix[1][0] + transform[1][2] * matrix[2][0];
        int m11 = transform[1][0] * matrix[0][1] + transform[1][1] * matrix[1][1] + transform[1][2] * matrix[2][1];
        int m12 = transform[1][0] * matrix[0][2] + transform[1][1] * matrix[1][2] + transform[1][2] * matrix[2][2];

        int m20 = transform[2][0] * matrix[0][0] + transform[2][1] * matrix[1][0] + transform[2][2] * matrix[2][0];
        int m21 = transform[2][0] * matrix[0][1] + transform[2][1] * matrix[1][1] + transform[2][2] * matrix[2][1];
        int m22 = transform[2][0] * matrix[0][2] + transform[2][1] * matrix[1][2] + transform[2][2] * matrix[2][2];

        transform[0][0] = m00;
        transform[0][1] = m01;
        transform[0][2] = m02;

        transform[1][0] = m10;
        transform[1][1] = m11;
        transform[1][2] = m12;

        transform[2][0] = m20;
        transform[2][1] = m21;
        transform[2][2] = m22;
    }

    /**
     * Results go to locals first, so result may be the same array as vector. A third component of
     * 1 includes the translation.
     */
    private void transformVector(int[] vector, int[] result) {
        int x = transform[0][0] * vector[0] + transform[0][1] * vector[1] + transform[0][2] * vector[2];
        int y = transform[1][0] * vector[0] + transform[1][1] * vector[1] + transform[1][2] * vector[2];
        int z = transform[2][0] * vector[0] + transform[2][1] * vector[1] + transform[2][2] * vector[2];

        result[0] = x;
        result[1] = y;
        result[2] = z;
    }

    /**
     * Copies all nine entries into the given array; the parameter hides the field of the same
     * name.
     */
    private void saveTransform(int[][] savedMatrix) {
        for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 3; j++) {
                savedMatrix[i][j] = transform[i][j];
            }
        }
    }

    private void restoreTransform(int[][] savedMatrix) {
        for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 3; j++) {
                transform[i][j] = savedMatrix[i][j];
            }
        }
    }
}
