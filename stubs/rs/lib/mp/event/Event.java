// Stand-in for the maker's rs.lib event: a type name and a consumed flag.
package rs.lib.mp.event;

/** An event passed to listeners; a listener may mark it consumed. */
public class Event {
    public final String type;
    public boolean consumed;

    public Event(String type) {
        this.type = type;
    }
}
