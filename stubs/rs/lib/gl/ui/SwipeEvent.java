// Stand-in for the maker's rs.lib swipe event: the end of a swipe.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;

public class SwipeEvent extends Event {
    /** True when the swipe went against the controller's direction. */
    public boolean inverted;

    public SwipeEvent(boolean inverted) {
        super("swipe");
        this.inverted = inverted;
    }
}
