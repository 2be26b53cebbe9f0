package l6;

import layout.LinearLayout;

/** The layout of a scrolled list: a column, as a vertical linear layout. */
public class ScrollLayout extends LinearLayout {
    public ScrollLayout() {
        super(true);
    }
}
