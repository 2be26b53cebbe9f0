// Stand-in for the maker's rs.lib GL tooltip: text, anchor and open/closed state; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.pixi.Rectangle;

/** A bubble pointing at an anchor rectangle; show() opens it, hide() closes it. */
public class Tooltip extends UiComponent {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public int state = STATE_CLOSED;
    public final Signal<Event> onStateChange = new Signal<>();
    private Rectangle anchorRect;
    private float maxWidth = Float.NaN;
    private String text;

    public void setAnchorRect(Rectangle value) { anchorRect = value; }
    public void setMaxWidth(float value) { maxWidth = value; }
    public String getText() { return text; }
    public void setText(String value) { text = value; }

    public void show() { setState(STATE_OPEN); }
    public void hide() { setState(STATE_CLOSED); }

    private void setState(int value) {
        if (state == value) return;
        state = value;
        onStateChange.dispatch(null);
    }
}
