/*
 * Calls startApp again, as a resume does, and checks that MingZhu keeps its canvas and that only
 * one thread runs a.run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** MingZhu's start and resume. */
public class StartTest {

    @Test
    public void resumeKeepsTheCanvasAndItsThread() throws Exception {
        GameCanvas canvas = Emulator.startGame(360, 640);
        assertEquals(1, Emulator.gameThreads());
        MingZhu.mMidlet.startApp();
        assertSame(canvas, MingZhu.mGameCanvas);
        assertEquals(1, Emulator.gameThreads());
    }
}
