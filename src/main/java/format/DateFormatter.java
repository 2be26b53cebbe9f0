package format;

/** A date formatter; the app only sets its style. */
public class DateFormatter {
    private int style;

    /** Sets the date style and returns this formatter. */
    public DateFormatter configure(int style) {
        this.style = style;
        return this;
    }
}
