// Stand-in for the maker's rs.lib UI manager: scale, theme, colour scheme and named styles; no drawing.
package rs.lib.mp.gl.ui;

import java.util.HashMap;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** UI settings of a stage: scale, theme, the colour scheme and the styles it gives. */
public class UiManager {
    /** A GL dialog shown over the stage. */
    public interface Dialog {
        void dismiss();
    }

    public final Signal<Event> schemeEvent = new Signal<>();
    private final Signal<Event> onChange = new Signal<>();
    private final Signal<Event> onStyleChange = new Signal<>();
    private final HashMap<String, Object> styles = new HashMap<>();
    private float scale = 1;
    private float dpScale = 1;
    private Theme theme = new Theme();
    private String scheme = "light";

    public UiManager() {
        styles.put("color", 0xffffff);
        styles.put("alpha", 1f);
        styles.put("backgroundColor", 0);
        styles.put("backgroundAlpha", 0.5f);
    }

    public float getScale() { return scale; }
    public int getIntScale() { return Math.round(scale); }
    public float getDpScale() { return dpScale; }

    /** Sets the pixel scale and the density scale. */
    public void setScale(float scale, float dpScale) {
        this.scale = scale;
        this.dpScale = dpScale;
        onChange.dispatch(null);
    }

    public Theme getTheme() { return theme; }
    public void setTheme(Theme value) {
        theme = value;
        onChange.dispatch(null);
    }
    public Theme getFontStyles() { return theme; }
    public Theme getTextTemplate() { return theme; }

    public String getScheme() { return scheme; }

    public Object getStyle(String name) { return styles.get(name); }
    public int getColor(String name) { return ((Number) styles.get(name)).intValue(); }
    public int getInt(String name) { return getColor(name); }
    public float getFloat(String name) { return ((Number) styles.get(name)).floatValue(); }
    public float getAlpha(String name) { return getFloat(name); }

    public Signal<Event> getOnChange() { return onChange; }
    public Signal<Event> getOnStyleChange() { return onStyleChange; }

    private Dialog dialog;

    /** The GL dialog open over the stage, or null. */
    public Dialog getDialog() { return dialog; }
    public void setDialog(Dialog value) { dialog = value; }
}
