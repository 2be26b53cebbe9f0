package layout;

/** The layout of a scrolled list: a column, as a vertical linear layout. */
public class ScrollLayout extends LinearLayout {
    public ScrollLayout() {
        super(true);
    }
}
