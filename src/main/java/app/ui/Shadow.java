package app.ui;

import android.content.res.Resources;
import android.widget.PopupWindow;

/** Drop shadows for windows. */
public final class Shadow {
    private Shadow() {
    }

    /** Gives the popup a shadow of the given elevation in dp. */
    public static void apply(PopupWindow window, float elevationDp) {
        window.setElevation(elevationDp * Resources.getSystem().getDisplayMetrics().density);
    }
}
