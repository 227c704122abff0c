/*
 * Abstract game canvas whose run loop, on its own thread, latches key edges, calls updateGame,
 * repaints through drawFrame and paces itself until requestStop, then ends the MIDlet. Key events
 * become one-bit masks held in static state, which the static isKey queries read during each
 * update. Pointer events and the overlay paint go to a TouchControls pad made at the start of run,
 * and once it exists the reported width or height shrinks by the pad's size. It also reads a fixed
 * count of text lines per language from resources and plays MIDI or AAC tracks through MMAPI
 * players, keeping at most one current.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class a extends Canvas implements Runnable, PlayerListener {

    /**
     * Set by requestStop to end the run loop; the constructor clears it so a new canvas can run
     * again.
     */
    private static boolean stopped = false;
    /**
     * While true the run loop skips updates and repaints and only sleeps in 50 ms steps.
     */
    private static boolean paused;

    /**
     * pressedKeys and releasedKeys are the edges seen by the current frame, latched from the
     * pending masks at the top of each loop pass; keyState tracks keys held down right now.
     */
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int keyState = 0;
    private static int pressedPending = 0;
    private static int releasedPending = 0;

    /**
     * Scratch buffer made lazily for loadTexts and dropped again when it finishes, so it holds
     * memory only while texts load.
     */
    private static StringBuffer lineBuffer;

    /**
     * currentTrack is the index into players that is playing, or -1 when none is; trackIds and
     * players are parallel arrays filled by loadSounds.
     */
    private static boolean loopTrack;
    private static int currentTrack = -1;
    private static int[] trackIds;
    private static Player[] players;

    /**
     * When true, paint draws the touch pad over the game frame.
     */
    protected boolean overlayVisible = false;

    // Virtual keyboard
    protected TouchControls layer;
    private boolean landscape;

    public final boolean isLandscape() {
        return landscape;
    }

    public final void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    protected void pointerPressed(int x, int y) {
        layer.pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        layer.pointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        layer.pointerReleased(x, y);
    }

    /**
     * Always reports true; the labels are only handed to the pad.
     */
    protected final boolean setSoftKeyLabels(GameMessage renderer, String leftLabel, String rightLabel) {
        layer.setLabels(renderer, leftLabel, rightLabel);
        return true;
    }

    a() {
        stopped = false;
    }

    protected void paint(Graphics g) {
        drawFrame(g);
        if (this.overlayVisible) {
            layer.paint(g);
        }
    }

    private static long lastFrameTime;

	public void run() {
        // Orientation is fixed once here; layer is still null, so getWidth and getHeight return
        // the full screen size for this comparison.
        setLandscape(getWidth() > getHeight());

        layer = new TouchControls(this, 360, 640);
        
        lastFrameTime = System.currentTimeMillis();
        while (!stopped) {
	    	if (!paused) {
			    // Key edges gathered by the event callbacks since the last frame are latched here,
			    // so every query during one update sees the same set. The callbacks hold the same
			    // lock, so no edge comes between the copy and the reset.
			    synchronized (this) {
			    	pressedKeys = pressedPending;
			    	releasedKeys = releasedPending;
			    	pressedPending = 0;
			    	releasedPending = 0;
			    }
            
			    updateGame();
			    // getWidth()/getHeight() leave out the pad, so the whole screen is named here.
			    repaint(0, 0, super.getWidth(), super.getHeight());
 			    serviceRepaints();
 			    
			    // The thread yields only when more than 100 ms have passed since the last pause;
			    // it then sleeps 15 ms and restarts the interval, so most frames run back to back.
			    long currTime = System.currentTimeMillis();
			    if ( currTime - lastFrameTime > 100 ) {
			    	try {
						Thread.sleep(15);
						lastFrameTime = System.currentTimeMillis();
					} catch (Exception e) {
	
					}
			    }
	    	} else {
			    try {
			        Thread.sleep(50);
			    } catch (Exception e) {
			    }
	    	}
        }
        // Reached only after requestStop; the thread itself shuts the MIDlet down.
        MingZhu.mMidlet.destroyApp(true);
        MingZhu.mMidlet.notifyDestroyed();
    }

    public static void requestStop() {
        stopped = true;
    }

    protected static void setPaused(boolean p) {
        paused = p;
    }

    public abstract void updateGame();
    public abstract void drawFrame(Graphics g);

    /**
     * A mask of 9999 means the key is ignored; an unknown code maps to 0 and leaves every mask
     * unchanged. Holding the lock keeps this from racing the latch in run.
     */
    public synchronized void keyPressed(int keyCode) {
        int key = keyToMask(keyCode);
        
        if (key == 9999) return;

        keyState |= key;
        pressedPending |= key;
    }

    public synchronized void keyReleased(int keyCode) {
        int key = keyToMask(keyCode);
        
        if (key == 9999) return;

        keyState &= ~key;
        releasedPending |= key;
    }

    /**
     * True if any key came up since the last latch, in the current frame only.
     */
    public static boolean anyKeyReleased() {
    		return (releasedKeys != 0);
    }
    
    /**
     * Tests whether any bit of keys is set, so several masks may be OR'd, e.g. 16384 | 32768 for
     * codes -1 or -2.
     */
    public static boolean isKeyPressed(int keys) {
        return ((pressedKeys & keys) != 0);
    }

    public static boolean isKeyReleased(int keys) {
        return ((releasedKeys & keys) != 0);
    }

    public static boolean isActionReleased() {
        // masks of key codes -5, -6 and KEY_NUM5
        return isKeyReleased(266272);
    }

   /**
    * Each mapped code gets its own bit from 1 up to 262144, so masks combine without overlap. Code
    * 0 returns the sentinel 9999, which the key callbacks check before touching any state.
    */
   private static int keyToMask(int code) {
       switch (code) {
           case -1:         return 16384;
           case -3:         return 65536;
           case -2:         return 32768;
           case -4:         return 131072;

           case -5:         return 262144;
           case KEY_NUM0:   return 1;
           case KEY_NUM1:   return 2;
           case KEY_NUM2:   return 4;
           case KEY_NUM3:   return 8;
           case KEY_NUM4:   return 16;
           case KEY_NUM5:   return 32;
           case KEY_NUM6:   return 64;
           case KEY_NUM7:   return 128;
           case KEY_NUM8:   return 256;
           case KEY_NUM9:   return 512;
           case KEY_STAR:   return 1024;
           case KEY_POUND:  return 2048;

           case -6:          return 4096;
           case -7:          return 8192;

           case 0:			return 9999;
           default:         return 0;
       }
   }
    
    /**
     * Language 0 reads the English file and 1 the Spanish one, each giving a fixed 59 entries.
     */
    protected final String[] loadTexts(int language) {
        String resource = null;
        switch (language) {
            case 0: resource = "/text_en.txt"; break;
            case 1: resource = "/text_es.txt"; break;
        }
        InputStream is = loadClass("a").getResourceAsStream(resource);

        if (lineBuffer == null) {
            lineBuffer = new StringBuffer(100);
        }

        // Each line becomes one entry in order; lines missing at the end of the file are empty.
        String texts[] = new String[59];

        for (int i = 0; i < texts.length; i++) {
            // The buffer is reused for every line, so it is cleared before each read.
            lineBuffer.setLength(0);

            texts[i] = readLine(is);
        }
        try {
            is.close();
        } catch (IOException e) {
        }

        lineBuffer = null;
        return texts;
    }

    private static String readLine(InputStream is) {
        try {
            char c;
            // Reads up to a newline; an escaped n becomes a real line break and any other
            // backslash pair is kept as is. Carriage returns are dropped. Stream end, -1 cast to
            // char, ends the line too.
            while ((c = (char) is.read()) != '\n' && c != (char) -1) {
                if (c == '\\') {
                    // The character after a backslash is consumed here, so an escaped newline
                    // never ends the line; for example the text Hi, backslash, n, there yields Hi
                    // and there split by a real line break.
                    c = (char) is.read();
                    if (c == 'n') {
                        lineBuffer.append('\n');
                    } else {
                        lineBuffer.append('\\');
                        lineBuffer.append(c);
                    }
                } else if (c != '\n' && c != '\r') {
                    lineBuffer.append(c);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lineBuffer.toString();
    }
        
    /**
     * Copies the ids and makes one player per file by extension; a null name, another extension or
     * a failed open leaves that slot null. Any track left current from earlier is forgotten.
     */
    protected static void loadSounds(int[] trackId, String[] file) {
        trackIds = new int[trackId.length];
        players = new Player[trackId.length];

        InputStream is;
        for (int i = 0; i < trackId.length; i++) {
            try {
                trackIds[i] = trackId[i];
                if (file[i]!=null) {
                    if (file[i].endsWith(".mid")) {
                        is = loadClass("a").getResourceAsStream(file[i]);
                        players[i] = Manager.createPlayer(is, "audio/midi");
                    } else if (file[i].endsWith(".aac")) {
                        is = loadClass("a").getResourceAsStream(file[i]);
                        players[i] = Manager.createPlayer(is, "audio/aac");
                    }
                }
            } catch (IOException e) {
            } catch (MediaException e) {
            }
        }
        currentTrack = -1;
    }

    public void playTrack(int track, boolean loop) {
        // Asking again for the track already playing does nothing, so callers may request it every
        // frame.
        if (currentTrack == track) {
            return;
        }
        
        // The old player is stopped, unhooked and then deallocated before a new one starts.
        if (currentTrack >= 0) {
            try {
                players[currentTrack].stop();
                players[currentTrack].removePlayerListener(this);
                players[currentTrack].deallocate();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

        // A track whose player could not be created plays nothing and leaves no track current.
        if (players[track] == null) {
            currentTrack = -1;
            return;
        }

        // track is used directly as an index into players; the loop below then starts it only if
        // some entry of trackIds equals track.
        loopTrack = loop;
        currentTrack = track;

        for (int i = 0; i < trackIds.length; i++) {
            if (trackIds[i] == track) {
                try {
                    players[currentTrack].prefetch();
                    players[currentTrack].addPlayerListener(this);
                    players[currentTrack].start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void stopMusic() {
        if (currentTrack >= 0) {
            try {
                players[currentTrack].stop();
                // Released as playTrack releases the previous player; playTrack sets it up again.
                players[currentTrack].removePlayerListener(MingZhu.mGameCanvas);
                players[currentTrack].deallocate();
                // Left unchanged if stop or deallocate throws, so the track still counts as
                // current.
                currentTrack = -1;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static int getCurrentTrack() {
    		return currentTrack;
    }

    // PlayerListener
    public void playerUpdate(Player player, String event, Object eventData) {
        // Acts on the current track's player, not the player argument. A looping track restarts
        // from its end; otherwise it is released and no track stays current, so the next playTrack
        // starts fresh.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            if (loopTrack) {
                try {
                    players[currentTrack].start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            } else {
                players[currentTrack].deallocate();
                players[currentTrack].removePlayerListener(this);
                currentTrack = -1;
            }
        }
    }

	/**
	 * In portrait the pad sits below the game, so its height is taken off; in landscape getWidth
	 * takes off its width instead. Before run creates the pad, both return the full size.
	 */
	public int getHeight() {
        int height = super.getHeight();
        if (layer != null && !isLandscape()) {
            height -= layer.getPanelHeight();
        }
        return height;
	}

	public int getWidth() {
        int width = super.getWidth();
        if (layer != null && isLandscape()) {
            width -= layer.getPanelWidth();
        }
		return width;
	}
	
    /**
     * A missing class is rethrown as an error, so resource loading fails loudly instead of
     * returning null.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
