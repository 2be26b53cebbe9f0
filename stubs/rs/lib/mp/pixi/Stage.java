// Stand-in for the maker's rs.lib stage: the root of the display tree, with its UI manager and touches.
package rs.lib.mp.pixi;

import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.thread.ThreadController;

/** The root of a display tree; everything added under it is on the stage. */
public class Stage extends Container {
    private final ThreadController threadController;
    private final UiManager uiManager = new UiManager();
    private final InteractionManager interactionManager = new InteractionManager();

    public Stage(ThreadController threadController) {
        this.threadController = threadController;
        setStage(this);
    }

    @Override
    public ThreadController getThreadController() {
        return threadController;
    }

    public UiManager getUiManager() { return uiManager; }

    public InteractionManager getInteractionManager() { return interactionManager; }

    /**
     * A touch on the stage, in stage coordinates. A down picks the topmost visible interactive
     * object drawn (alpha above 0) under it, which takes the rest of that touch; the touch then
     * goes up its parents (each in its parent's coordinates) until one consumes it. onTouch tells
     * of every touch.
     */
    public void dispatchMotion(RsMotionEvent e) {
        if (e.isDown()) touchTarget = findTarget(this, e.getX(), e.getY());
        DisplayObject target = touchTarget;
        if (e.isUp()) touchTarget = null;
        interactionManager.getOnTouch().dispatch(new InteractionEvent(e.getAction(), e.getX(), e.getY(), target));
        for (DisplayObject o = target; o != null && o != this; o = o.parent) {
            Point p = o.parent.globalToLocal(new Point(e.getX(), e.getY()), new Point());
            RsMotionEvent local = new RsMotionEvent(e.getAction(), p.x, p.y);
            o.onMotion(local);
            if (local.consumed) break;
        }
    }

    private DisplayObject touchTarget;

    /** A key on the stage goes to the focused control, if there is one. */
    public void dispatchKey(RsKeyEvent e) {
        UiControl c = findFocused(this);
        if (c != null) c.onKey(e);
    }

    private static UiControl findFocused(DisplayObject o) {
        if (o instanceof UiControl && ((UiControl) o).isFocused()) return (UiControl) o;
        if (!(o instanceof Container)) return null;
        for (DisplayObject child : ((Container) o).children) {
            UiControl c = findFocused(child);
            if (c != null) return c;
        }
        return null;
    }

    private static DisplayObject findTarget(DisplayObject o, float x, float y) {
        if (!o.isVisible() || o.getAlpha() == 0) return null;
        if (o instanceof Container) {
            java.util.List<DisplayObject> c = ((Container) o).children;
            for (int i = c.size() - 1; i >= 0; i--) {
                DisplayObject t = findTarget(c.get(i), x, y);
                if (t != null) return t;
            }
        }
        if (!o.isInteractive()) return null;
        Point p = o.globalToLocal(new Point(x, y), new Point());
        return o.hitTest(p.x, p.y) ? o : null;
    }

    /** The first child: the view the stage shows. */
    public DisplayObject getRoot() {
        return children.isEmpty() ? null : children.get(0);
    }

    public boolean isPortraitOrientation() {
        return getHeight() > getWidth();
    }

    /** Runs the runnable later on the stage thread. */
    public void post(Runnable runnable) {
        threadController.post(() -> {
            runnable.run();
            return null;
        });
    }
}
