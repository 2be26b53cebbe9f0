// Stand-in for the maker's rs.lib display tree: a node that keeps children; no drawing.
package rs.lib.mp.pixi;

import java.util.ArrayList;

/** A display object with children. */
public class Container extends DisplayObject {
    public final ArrayList<DisplayObject> children = new ArrayList<>();

    public ArrayList<DisplayObject> getChildren() { return children; }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        child.setStage(getStage());
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        child.parent = null;
        child.setStage(null);
    }

    @Override
    void setStage(Stage value) {
        if (getStage() == value) return;
        super.setStage(value);
        for (DisplayObject child : new ArrayList<>(children)) {
            child.setStage(value);
        }
        if (value != null) doAfterChildrenAdded();
    }

    /** Called on the stage after the children were put on it too. */
    protected void doAfterChildrenAdded() {
    }

    /** Disposes the children, then the container. */
    @Override
    public void dispose() {
        if (isDisposed()) return;
        doBeforeChildrenDispose();
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }
}
