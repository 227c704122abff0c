import org.junit.Test;

/** The pad beside the game area on a 640x360 screen. */
public class LandscapeTest {

    @Test(timeout = 5000)
    public void rotatedDownArrowSendsRight() throws Exception {
        GameCanvas canvas = Emulator.startGame(640, 360);
        // the down arrow's image, turned with the panel
        TouchControlsTest.tap(canvas, 580, 180);
        // Difficulty 1 shows the tap on the turned arrow acted as the right key.
        TouchControlsTest.waitFor(canvas, 1);
    }
}
