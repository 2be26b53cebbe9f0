package yo.gl;

import java.util.List;
import layout.Layout;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places each child against an edge of the container: direction 1 left, 2 right, 3 top,
 * 4 bottom. The children keep their size; the container keeps its own.
 */
public class EdgeLayout extends Layout {
    private int direction;

    public void setDirection(int value) { direction = value; }

    @Override
    public float[] apply(List<DisplayObject> children, float width) {
        for (DisplayObject child : children) {
            if (direction == 1 || direction == 3) {
                if (direction == 1) child.setX(0); else child.setY(0);
            } else if (direction == 2 && !Float.isNaN(width)) {
                child.setX(width - child.getWidth());
            }
        }
        return null;
    }
}
