// Stand-in for the maker's rs.lib event carrying one value.
package rs.lib.mp.event;

/** An event with a value. */
public class ValueEvent extends Event {
    public final Object value;

    public ValueEvent(String type, Object value) {
        super(type);
        this.value = value;
    }
}
