// Stand-in for the maker's rs.lib event dispatcher: a signal under the name some callers use.
package rs.lib.mp.event;

/** A {@link Signal}; dispatches to its listeners. */
public class EventDispatcher<T> extends Signal<T> {
}
