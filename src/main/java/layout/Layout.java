package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Places a container's children and tells the size they take. */
public abstract class Layout {
    protected float gap;
    protected int align;
    protected float paddingLeft;
    protected float paddingRight;

    public void setGap(float value) { gap = value; }
    public void setAlign(int value) { align = value; }
    public void setPaddingLeft(float value) { paddingLeft = value; }
    public void setPaddingRight(float value) { paddingRight = value; }

    /**
     * Positions the visible children inside the given width (NaN for no limit) and returns the
     * width and height they take.
     */
    public abstract float[] apply(List<DisplayObject> children, float width);
}
