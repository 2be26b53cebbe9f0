package text;

import rs.lib.mp.pixi.DisplayObject;

/**
 * A GL text field. It keeps its text and style; its size is estimated from the text length and
 * the font size (half the size a character, 1.2 times the size a line), wrapped at the maximum
 * width. Nothing is drawn.
 */
public class TextField extends DisplayObject {
    private FontStyle style;
    private String text = "";
    private float maxWidth = Float.NaN;
    private int shadow;

    public TextField(FontStyle style) {
        this.style = style;
    }

    public FontStyle getStyle() { return style; }

    public void setFontStyle(FontStyle value) {
        style = value;
        measure();
    }

    public String getText() { return text; }

    public void setText(String value) {
        text = value == null ? "" : value;
        measure();
    }

    public void setMaxWidth(float value) {
        maxWidth = value;
        measure();
    }

    public int getShadow() { return shadow; }
    public void setShadow(int value) { shadow = value; }

    private void measure() {
        float size = style == null ? 16 : style.getFontSize();
        float w = text.length() * size * .5f;
        int lines = 1;
        if (!Float.isNaN(maxWidth) && maxWidth > 0 && w > maxWidth) {
            lines = (int) Math.ceil(w / maxWidth);
            w = maxWidth;
        }
        setSize(w, text.isEmpty() ? 0 : lines * size * 1.2f);
    }
}
