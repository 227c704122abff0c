/*
 * Keeps this MIDlet and one GameCanvas in static fields, starting the canvas's own thread on the
 * first startApp, and shows that canvas full screen on every startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MingZhu extends MIDlet {
	public static MingZhu mMidlet;
	public static GameCanvas mGameCanvas;

	public MingZhu() {
	}

	public void startApp() {
        if ( mGameCanvas == null )
        {
            mMidlet = this;
        	mGameCanvas = new GameCanvas ();
        	new Thread(mGameCanvas).start ();
        }
        Display.getDisplay(this).setCurrent(mGameCanvas);
        mGameCanvas.setFullScreenMode(true);
	}

	public void pauseApp() { }
	public void destroyApp( boolean unconditional ) { }
}
