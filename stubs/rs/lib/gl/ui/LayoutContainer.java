// Stand-in for the maker's rs.lib GL layout container: lays its children out with a layout.Layout; no drawing.
package rs.lib.gl.ui;

import layout.Layout;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.DisplayObject;

/**
 * A control whose children a layout places; it takes the size the layout gives. Without a layout
 * it leaves its children and size alone. Also named LayoutBox and ScrollContainer by callers.
 */
public class LayoutContainer extends UiComponent {
    private Layout layout;

    public LayoutContainer() {
        this(null);
    }

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() { return layout; }

    @Override
    public void addChild(DisplayObject child) {
        super.addChild(child);
        invalidate();
    }

    @Override
    public void removeChild(DisplayObject child) {
        super.removeChild(child);
        invalidate();
    }

    @Override
    protected void doLayout() {
        for (DisplayObject child : children) {
            if (child instanceof UiControl) ((UiControl) child).validate();
        }
        if (layout == null) return;
        float[] size = layout.apply(children, Float.NaN);
        if (size != null) setSize(Math.max(size[0], getMinWidth()), Math.max(size[1], getMinHeight()));
    }
}
