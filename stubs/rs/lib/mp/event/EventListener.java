// Stand-in for the maker's rs.lib event listener: one method called with the dispatched value.
package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Receives the values a {@link Signal} dispatches. */
public interface EventListener<T> {
    void onEvent(T value);

    /** A listener that calls the given function. */
    static <T> EventListener<T> create(Function1<? super T, Unit> f) {
        return value -> f.invoke(value);
    }
}
