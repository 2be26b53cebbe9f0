// Stand-in for the maker's moment animation player: keeps whether an animation runs; animates nothing.
package engine;

/** Plays the moment through time (the time player) and animates moment jumps. */
public class TimeController {
    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    /** Stops playing. */
    public void stop() {
        playing = false;
    }

    /** Stops a running moment animation. */
    public void cancelAnimation() {
        playing = false;
    }
}
