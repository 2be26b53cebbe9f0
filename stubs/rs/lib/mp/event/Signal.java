// Stand-in for the maker's rs.lib signal: keeps listeners and calls them on dispatch.
package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listeners that a dispatch calls in the order they were added. A once-listener is
 * removed before it is called. Listeners added or removed during a dispatch take effect for the
 * next one, except that a removed listener is not called any more.
 */
public class Signal<T> {
    private static final class Entry<T> {
        final EventListener<? super T> listener;
        final boolean once;

        Entry(EventListener<? super T> listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }
    }

    private final List<Entry<T>> entries = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        entries.add(new Entry<>(listener, false));
    }

    public void addListener(EventListener<? super T> listener) {
        add(listener);
    }

    /** Adds a listener that is called by the next dispatch only. */
    public void once(EventListener<? super T> listener) {
        entries.add(new Entry<>(listener, true));
    }

    public void addOnce(EventListener<? super T> listener) {
        once(listener);
    }

    public void remove(EventListener<? super T> listener) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).listener == listener) {
                entries.remove(i);
                return;
            }
        }
    }

    public void removeListener(EventListener<? super T> listener) {
        remove(listener);
    }

    public void detach(EventListener<? super T> listener) {
        remove(listener);
    }

    public void removeAll() {
        entries.clear();
    }

    public boolean has(EventListener<? super T> listener) {
        for (Entry<T> e : entries) {
            if (e.listener == listener) return true;
        }
        return false;
    }

    public boolean hasListener(EventListener<? super T> listener) {
        return has(listener);
    }

    public void dispatch(T value) {
        if (entries.isEmpty()) return;
        List<Entry<T>> snapshot = new ArrayList<>(entries);
        for (Entry<T> e : snapshot) {
            if (!entries.contains(e)) continue;
            if (e.once) entries.remove(e);
            e.listener.onEvent(value);
        }
    }

    public void dispatch() {
        dispatch(null);
    }

    public void dispatchWith(T value) {
        dispatch(value);
    }

    public void fire() {
        dispatch(null);
    }
}
