// Stand-in for the maker's rs.lib GL UI control: a container with init, layout and focus state; no drawing.
package rs.lib.mp.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.RsKeyEvent;

/**
 * A UI control: initialised once, laid out on validate() after invalidate(), and focusable.
 * UiComponent is the same control under its other name.
 */
public class UiControl extends Container {
    private final Signal<Event> onAfterLayout = new Signal<>();
    private boolean initialized;
    private boolean invalid = true;
    private boolean layingOut;
    private boolean focusable;
    private boolean focused;
    private float minWidth;
    private float minHeight;
    private float paddingLeft;
    private float paddingRight;
    private float marginLeft;
    private float marginRight;
    private HudReadConflict hudReadConflict;

    public void init() {
        if (initialized) return;
        initialized = true;
        doInit();
    }

    protected void doInit() {
    }

    public boolean isInitialized() { return initialized; }

    /** Marks the layout stale; validate() lays it out again. */
    public void invalidate() {
        invalid = true;
    }

    /** Invalidates this control and every control under it. */
    public void invalidateAll() {
        invalidate();
        for (Object child : children) {
            if (child instanceof UiControl) ((UiControl) child).invalidateAll();
        }
    }

    /** Initialises the control if needed, then lays it out if it was invalidated. */
    public void validate() {
        init();
        if (!invalid) return;
        invalid = false;
        layingOut = true;
        try {
            doLayout();
        } finally {
            layingOut = false;
        }
        onAfterLayout.dispatch(null);
    }

    /** Initialises (if needed) and lays the control out now. */
    public void apply() {
        init();
        validate();
    }

    protected void doLayout() {
    }

    public Signal<Event> getOnAfterLayout() { return onAfterLayout; }

    @Override
    public void setSize(float w, float h) {
        if (w == width && h == height) return;
        super.setSize(w, h);
        if (!layingOut) invalidate();
    }

    /** Fades to the alpha; the stand-in sets it at once. */
    public void setTargetAlpha(float value) {
        setAlpha(value);
    }

    public boolean isFocusable() { return focusable; }
    public void setFocusable(boolean value) { focusable = value; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean value) { focused = value; }

    /** A key on the focused control; a released enter or D-pad centre is its action. */
    public void onKey(RsKeyEvent e) {
        doKeyEvent(e);
        if (!e.consumed && e.getAction() == 1 && (e.getKeyCode() == 23 || e.getKeyCode() == 66)) doKeyAction(e);
    }

    /** Handles a key that acts on the focused control. */
    protected void doKeyAction(RsKeyEvent e) {
    }

    /** Handles any key event reaching the control. */
    protected void doKeyEvent(RsKeyEvent e) {
    }

    public float getMinWidth() { return minWidth; }
    public void setMinWidth(float value) { minWidth = value; invalidate(); }
    public float getMinHeight() { return minHeight; }
    public void setMinHeight(float value) { minHeight = value; invalidate(); }
    public float getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(float value) { paddingLeft = value; invalidate(); }
    public float getPaddingRight() { return paddingRight; }
    public void setPaddingRight(float value) { paddingRight = value; invalidate(); }
    public void setMarginLeft(float value) { marginLeft = value; }
    public void setMarginRight(float value) { marginRight = value; }

    public void setHudReadConflict(HudReadConflict value) { hudReadConflict = value; }
}
