// Stand-in for the maker's landscape context change record: which parts changed.
package landscape;

/** What changed in a landscape context; sent as the value of its change event. */
public class ContextDelta {
    public boolean all;
    public boolean light;
}
