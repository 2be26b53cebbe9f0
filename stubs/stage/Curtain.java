// Stand-in for the maker's stage curtain (the cover shown until the first frame): tells its listener.
package stage;

/** Covers the stage until it has something to show. */
public class Curtain {
    /** Told when the curtain goes on or off. */
    public interface Listener {
        void onCurtainChange(boolean curtainOn);
    }

    private Listener listener;
    private boolean on = true;

    public boolean isOn() {
        return on;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Puts the curtain on or off and tells the listener. */
    public void setOn(boolean value) {
        if (on == value) return;
        on = value;
        if (listener != null) listener.onCurtainChange(value);
    }
}
