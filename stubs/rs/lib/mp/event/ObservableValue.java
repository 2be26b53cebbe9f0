// Stand-in for the maker's rs.lib observable value: holds a value and signals each change.
package rs.lib.mp.event;

/** A value with a change signal; every {@link #setValue} dispatches the new value. */
public class ObservableValue<T> {
    public final Signal<T> onChange = new Signal<>();
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        onChange.dispatch(value);
    }
}
