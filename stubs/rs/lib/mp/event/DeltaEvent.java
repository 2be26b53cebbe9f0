// Stand-in for the maker's rs.lib event carrying a change description (delta).
package rs.lib.mp.event;

/** An event that tells what changed. */
public class DeltaEvent extends Event {
    public final Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
