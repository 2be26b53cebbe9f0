package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Rows that wrap at the container width; rows are gap apart, as are the children in a row. */
public class FlowLayout extends Layout {
    @Override
    public float[] apply(List<DisplayObject> children, float width) {
        float x = 0;
        float y = 0;
        float rowHeight = 0;
        float maxWidth = 0;
        for (DisplayObject child : children) {
            if (!child.isVisible()) continue;
            if (x > 0 && !Float.isNaN(width) && x + gap + child.getWidth() > width) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) x += gap;
            child.setX(x);
            child.setY(y);
            x += child.getWidth();
            rowHeight = Math.max(rowHeight, child.getHeight());
            maxWidth = Math.max(maxWidth, x);
        }
        return new float[] {maxWidth, y + rowHeight};
    }
}
