// Stand-in for the maker's rs.lib GL slider: keeps value, range and label; dispatches onChange; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiComponent;
import text.FontStyle;

/** A value between min and max; setting a new value dispatches onChange. */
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

    public float getValue() { return value; }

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
