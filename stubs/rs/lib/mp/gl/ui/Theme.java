// Stand-in for the maker's rs.lib UI theme: the font styles UI text uses.
package rs.lib.mp.gl.ui;

import text.FontStyle;

/** Font styles of the UI. */
public class Theme {
    private FontStyle fontStyle = new FontStyle(16);
    private FontStyle titleFontStyle = new FontStyle(20);
    private FontStyle smallFontStyle = new FontStyle(12);

    public FontStyle getFontStyle() { return fontStyle; }
    public void setFontStyle(FontStyle value) { fontStyle = value; }
    /** The default text style: the same as getFontStyle(). */
    public FontStyle getDefaultStyle() { return fontStyle; }
    public FontStyle getTitleFontStyle() { return titleFontStyle; }
    public void setTitleFontStyle(FontStyle value) { titleFontStyle = value; }
    /** The same as getTitleFontStyle(). */
    public FontStyle getTitleStyle() { return titleFontStyle; }
    /** The style of summary lines: the small font style. */
    public FontStyle getSummaryStyle() { return smallFontStyle; }
    public FontStyle getSmallFontStyle() { return smallFontStyle; }
    public void setSmallFontStyle(FontStyle value) { smallFontStyle = value; }
}
