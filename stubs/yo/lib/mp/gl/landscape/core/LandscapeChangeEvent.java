// Stand-in for the maker's landscape change event: the landscape before and after.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;

/** Sent when a landscape view switches to another landscape. */
public class LandscapeChangeEvent extends Event {
    public final Landscape previous;
    public final Landscape next;

    public LandscapeChangeEvent(Landscape previous, Landscape next) {
        super("landscapeChange");
        this.previous = previous;
        this.next = next;
    }
}
