// Stand-in for the maker's rs.lib GL slider: keeps value, range and label; a drag along it sets the value; dispatches onChange; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.pixi.RsMotionEvent;
import text.FontStyle;

/**
 * A value between min and max; setting a new value dispatches onChange. A finger on the slider
 * sets the value where it is along the width (left is min) and takes the touch.
 */
public class Slider extends UiComponent {
    /** Turns the value into the text shown beside the slider. */
    public interface ValueFormatter {
        String format(float value);
    }

    public final Signal<Event> onChange = new Signal<>();
    private float min;
    private float max = 1;
    private float value;
    private String label;
    private FontStyle fontStyle;
    private ValueFormatter valueFormatter;

    public Slider() {
        setInteractive(true);
    }

    public float getValue() { return value; }

    @Override
    public void onMotion(RsMotionEvent e) {
        super.onMotion(e);
        if (!e.isUp() && getWidth() > 0) {
            setValue(min + Math.max(0, Math.min(1, (e.getX() - getX()) / getWidth())) * (max - min));
        }
        e.consumed = true;
    }

    /** Sets the value, kept within min and max. */
    public void setValue(float v) {
        v = Math.max(min, Math.min(max, v));
        if (v == value) return;
        value = v;
        onChange.dispatch(null);
    }

    public void setMin(float v) { min = v; }
    public void setMax(float v) { max = v; }

    public void setLabel(String v) { label = v; }

    public void setFontStyle(FontStyle v) { fontStyle = v; }

    public void setValueFormatter(ValueFormatter v) { valueFormatter = v; }
}
