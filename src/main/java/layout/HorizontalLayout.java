package layout;

/** A row, with a vertical align and margins at both ends. */
public class HorizontalLayout extends LinearLayout {
    private int verticalAlign;

    public void setVerticalAlign(int value) { verticalAlign = value; }

    /** Sets the margin at both ends of the row. */
    public void setSideMargin(float value) {
        setPaddingLeft(value);
        setPaddingRight(value);
    }
}
