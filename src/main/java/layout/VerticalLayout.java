/*
 * A linear layout fixed to stacking its visible children vertically.
 */
package layout;

/** A column. */
public class VerticalLayout extends LinearLayout {
    public VerticalLayout() {
        super(true);
    }
}
