package text;

/** A text style; the GL text stand-in only needs its font size. */
public class FontStyle {
    private final float fontSize;

    public FontStyle(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getFontSize() {
        return fontSize;
    }
}
