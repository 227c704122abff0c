/**
 * Playback state of one animation sequence, created, started and advanced by GameMessage.
 */
public class AnimationState {
    int sequence;
    int frame;
    int frameTicks;
    int tick;
    /**
     * Set when a non-looping run holds its last frame.
     */
    boolean looping;
    boolean finished;
    boolean paused;
}
