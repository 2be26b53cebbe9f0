// Stand-in for the maker's rs.lib GL button: label, icon, skin, press state; dispatches onAction when tapped; no drawing.
package rs.lib.mp.gl.ui;

import i18n.I18n;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.SubTexture;
import text.FontStyle;
import text.TextField;

/**
 * A button with an optional content object, a label and an icon. It takes touches from its
 * creation (a label switches that off). A touch that goes down and up on the button is a tap:
 * {@link #tap()} then dispatches {@link #onAction} (also named onClick). A finger that travels more
 * than 10 px over the stage is a drag: it no longer presses the button.
 */
public class Button extends UiComponent {
    public final Signal<Event> onAction = new Signal<>();
    /** The same signal as onAction. */
    public final Signal<Event> onClick = onAction;
    public boolean autoSize = true;
    public boolean iconOnly;
    public boolean supportsRtl;
    public float minTouchWidth;
    public float minTouchHeight;
    public FontStyle fontStyle;

    private final UiControl content;
    private final ButtonSkin defaultSkin = new AlphaSkin();
    private TextField label;
    private DisplayObject icon;
    private final DisplayObject background = new DisplayObject();
    private String pressEffect;
    private String hoverEffect;
    private String iconStyle;
    private float iconGap;
    private int iconPosition;
    private int iconAlign;
    private boolean pressed;
    private boolean hit;
    private final Point downAt = new Point();
    private boolean travelled;

    public Button() {
        this(null);
    }

    public Button(UiControl content) {
        this.content = content;
        if (content != null) addChild(content);
        setInteractive(true);
    }

    public UiControl getContent() { return content; }

    public ButtonSkin getDefaultSkin() { return defaultSkin; }

    public DisplayObject getBackground() { return background; }

    /** The label, made on first use in the button's font style. */
    public TextField getLabel() {
        if (label == null) {
            label = new TextField(fontStyle != null ? fontStyle : new FontStyle(16));
            addChild(label);
        }
        return label;
    }

    public TextField getTextField() { return getLabel(); }

    public void setText(String value) {
        getLabel().setText(value);
        invalidate();
    }


    public DisplayObject getIcon() { return icon; }

    public void setIcon(DisplayObject value) {
        if (icon != null) removeChild(icon);
        icon = value;
        if (value != null) addChild(value);
        invalidate();
    }

    public void setIcon(SubTexture texture) {
        setIcon(texture == null ? null : new Sprite(texture));
    }

    public void setIconStyle(String value) { iconStyle = value; }
    public void setPressEffect(String value) { pressEffect = value; }
    public void setHoverEffect(String value) { hoverEffect = value; }
    public void setIconGap(float value) { iconGap = value; invalidate(); }
    public void setIconPosition(int value) { iconPosition = value; invalidate(); }
    public void setIconAlign(int value) { iconAlign = value; invalidate(); }

    public boolean isPressed() { return pressed; }
    public void setPressed(boolean value) { pressed = value; }

    /** True while the touch that pressed the button is still over it and has not travelled. */
    public boolean isHit() { return hit; }

    /** A button that supports right-to-left draws leftwards of its x in such a locale; it is hit there. */
    @Override
    public boolean hitTest(float localX, float localY) {
        return super.hitTest(supportsRtl && I18n.isRtl() ? localX + getWidth() : localX, localY);
    }

    /** A touch on the button: down presses it; up over the pressed button taps it. */
    @Override
    public void onMotion(RsMotionEvent e) {
        Point at = parent.localToGlobal(new Point(e.getX(), e.getY()), new Point());
        if (e.isDown()) {
            downAt.x = at.x;
            downAt.y = at.y;
            travelled = false;
        } else if (Math.hypot(at.x - downAt.x, at.y - downAt.y) > 10) {
            travelled = true;
        }
        // Listeners read isHit() for this event; a cancelled touch, or a finger that has travelled,
        // is over nothing.
        hit = !travelled && e.getAction() != RsMotionEvent.ACTION_CANCEL
                && hitTest(e.getX() - getX(), e.getY() - getY());
        getOnMotion().dispatch(e);
        if (e.consumed || !isInteractive()) return;
        if (e.isDown()) {
            setPressed(true);
        } else if (e.isUp()) {
            boolean tapped = isPressed() && hit;
            setPressed(false);
            if (tapped) tap();
        }
    }

    /** Taps the button, as a finished touch does. */
    public void tap() {
        if (isDisposed()) return;
        doTap();
    }

    /** Dispatches onAction; subclasses may handle the tap themselves. */
    protected void doTap() {
        onAction.dispatch(new Event("action"));
    }

    @Override
    protected void doLayout() {
        doContentLayout();
    }

    /** Sizes the button: label and icon side by side, padded, at least the minimum size. */
    protected void doContentLayout() {
        if (!autoSize) return;
        float w = getPaddingLeft() + getPaddingRight();
        float h = 0;
        if (icon != null) {
            w += icon.getWidth();
            h = icon.getHeight();
        }
        if (label != null && !iconOnly) {
            if (icon != null) w += iconGap;
            w += label.getWidth();
            h = Math.max(h, label.getHeight());
        }
        if (content != null) {
            content.validate();
            w = Math.max(w, content.getWidth());
            h = Math.max(h, content.getHeight());
        }
        setSize(Math.max(w, getMinWidth()), Math.max(h, getMinHeight()));
    }
}
