// Stand-in for the maker's vertical swipe tracker: the swipe signals and touch origin; the landscape host sends them.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Position;

/** Follows vertical swipes over the landscape (pull to refresh). */
public class VerticalSwipeTracker {
    public final Signal<Event> onSwipeStart = new Signal<>();
    public final Signal<Event> onSwipeMove = new Signal<>();
    public final Signal<Event> onSwipeEnd = new Signal<>();
    private final Position touchOrigin = new Position(0, 0);
    private final boolean loading = false;

    public Position getTouchOrigin() {
        return touchOrigin;
    }

    /** Whether a refresh started by a swipe is still loading. */
    public boolean isLoading() {
        return loading;
    }

}
