/*
 * Lays the visible children in a single row or column, gap between neighbours, and returns the
 * width and height they occupy, padding included.
 */
package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Places the visible children in one row (or one column), gap apart, after the left padding. */
public class LinearLayout extends Layout {
    private final boolean vertical;

    public LinearLayout() {
        this(false);
    }

    protected LinearLayout(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public float[] apply(List<DisplayObject> children, float width) {
        // A row starts after the left padding; a column starts at 0 and instead moves every child
        // right by that padding.
        float along = vertical ? 0 : paddingLeft;
        float across = 0;
        boolean first = true;
        for (DisplayObject child : children) {
            if (!child.isVisible()) continue;
            if (!first) along += gap;
            first = false;
            if (vertical) {
                child.setX(paddingLeft);
                child.setY(along);
                along += child.getHeight();
                across = Math.max(across, child.getWidth());
            } else {
                child.setX(along);
                child.setY(0);
                along += child.getWidth();
                across = Math.max(across, child.getHeight());
            }
        }
        // Column width is the widest child plus both paddings, e.g. 4 + 50 + 6 = 60 for child
        // widths 30 and 50.
        if (vertical) return new float[] {paddingLeft + across + paddingRight, along};
        return new float[] {along + paddingRight, across};
    }
}
