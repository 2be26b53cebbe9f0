// Stand-in for the maker's app UI theme: font styles by UI scale.
package theme;

import rs.lib.mp.gl.ui.UiManager;
import text.FontStyle;
import yo.gl.AndroidYoTheme;

/** The app's GL theme for a stage's UI manager; font sizes follow the UI scale. */
public class UiTheme extends AndroidYoTheme {
    private final UiManager uiManager;
    private final FontStyle temperatureFontStyle;

    public UiTheme(UiManager uiManager) {
        this.uiManager = uiManager;
        float scale = uiManager.getScale();
        setFontStyle(new FontStyle(16 * scale));
        setSmallFontStyle(new FontStyle(12 * scale));
        setTitleFontStyle(new FontStyle(20 * scale));
        temperatureFontStyle = new FontStyle(40 * scale);
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public FontStyle getTemperatureFontStyle() {
        return temperatureFontStyle;
    }
}
