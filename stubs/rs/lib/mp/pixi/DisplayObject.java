// Stand-in for the maker's rs.lib display tree: keeps parent, position, size, alpha and visibility; no drawing.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/** A node of the display tree. */
public class DisplayObject {
    public String name;
    public Container parent;
    /** Free slot for the caller's own data. */
    public Object data;
    public boolean mouseEnabled = true;
    public int renderMode;

    public final Signal<Event> onResize = new Signal<>();
    public final Signal<Event> onVisibleChange = new Signal<>();
    private final Signal<Event> onAddedToStage = new Signal<>();
    private final Signal<RsMotionEvent> onMotion = new Signal<>();

    private float x;
    private float y;
    protected float width;
    protected float height;
    private float scaleX = 1;
    private float scaleY = 1;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float alpha = 1;
    private boolean visible = true;
    private boolean interactive;
    private boolean clickable = true;
    private int color = 0xffffff;
    private int filtering;
    private boolean disposed;
    private Stage stage;

    public float getX() { return x; }
    public void setX(float value) { x = value; }
    public float getY() { return y; }
    public void setY(float value) { y = value; }

    public float getWidth() { return width; }
    public void setWidth(float value) { setSize(value, height); }
    public float getHeight() { return height; }
    public void setHeight(float value) { setSize(width, value); }

    /** Sets both sizes; dispatches onResize when they change. */
    public void setSize(float w, float h) {
        if (width == w && height == h) return;
        width = w;
        height = h;
        onResize.dispatch(null);
    }

    public void setScaleX(float value) { scaleX = value; }
    public void setScaleY(float value) { scaleY = value; }
    public float getScale() { return scaleX; }
    public void setScale(float value) { scaleX = value; scaleY = value; }

    public void setPivotX(float value) { pivotX = value; }
    public void setPivotY(float value) { pivotY = value; }

    public void setRotation(float value) { rotation = value; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float value) { alpha = value; }

    public int getColor() { return color; }
    public void setColor(int value) { color = value; }

    public void setFiltering(int value) { filtering = value; }

    /** Drops the colour transform; the stand-in keeps only the colour. */
    public void setColorTransform(float[] transform) {
    }

    public boolean isVisible() { return visible; }
    /** Kotlin reads this as `visible`. */
    public boolean getVisible() { return visible; }
    public void setVisible(boolean value) {
        if (visible == value) return;
        visible = value;
        onVisibleChange.dispatch(null);
    }

    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean value) {
        if (interactive == value) return;
        interactive = value;
        doSetInteractive(value);
    }
    protected void doSetInteractive(boolean value) {
    }

    public boolean isClickable() { return clickable; }
    public void setClickable(boolean value) { clickable = value; }

    public Signal<Event> getOnAddedToStage() { return onAddedToStage; }
    public Signal<RsMotionEvent> getOnMotion() { return onMotion; }

    /** A touch on this object, in its parent's coordinates: tells the onMotion listeners. */
    public void onMotion(RsMotionEvent e) {
        onMotion.dispatch(e);
    }

    /** The stage this object is on, or null when it is off the stage. */
    public Stage getStage() { return stage; }

    public Stage requireStage() {
        if (stage == null) throw new IllegalStateException("Not on stage, name=" + name);
        return stage;
    }

    /** The stage's thread controller, or the main thread's while off the stage. */
    public ThreadController getThreadController() {
        return stage != null ? stage.getThreadController() : ThreadController.main;
    }

    void setStage(Stage value) {
        if (stage == value) return;
        if (stage != null) {
            // Still on the stage while it is told, so it can unsubscribe from the stage.
            doStageRemoved();
            stage = null;
        }
        if (value != null) {
            stage = value;
            doStageAdded();
            onAddedToStage.dispatch(null);
        }
    }

    /** Called after the object is put on the stage. */
    protected void doStageAdded() {
    }

    /** Called after the object is taken off the stage. */
    protected void doStageRemoved() {
    }

    public boolean isDisposed() { return disposed; }

    /** Disposes the object and takes it off its parent. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        doDispose();
        if (parent != null) parent.removeChild(this);
    }

    protected void doDispose() {
    }

    /** True when the local point is inside this object's box. */
    public boolean hitTest(float localX, float localY) {
        return localX >= 0 && localY >= 0 && localX < width && localY < height;
    }

    public Point localToGlobal(Point local, Point out) {
        float gx = local.x;
        float gy = local.y;
        for (DisplayObject o = this; o != null; o = o.parent) {
            gx = o.x + (gx - o.pivotX) * o.scaleX;
            gy = o.y + (gy - o.pivotY) * o.scaleY;
        }
        out.x = gx;
        out.y = gy;
        return out;
    }

    public Point globalToLocal(Point global, Point out) {
        Point origin = localToGlobal(new Point(0, 0), new Point());
        float sx = 1;
        float sy = 1;
        for (DisplayObject o = this; o != null; o = o.parent) {
            sx *= o.scaleX;
            sy *= o.scaleY;
        }
        out.x = (global.x - origin.x) / sx;
        out.y = (global.y - origin.y) / sy;
        return out;
    }
}
