package options;

import prefs.PrefStore;

/** Which weather viewer the time indicator opens. */
public class ViewerOptions {

    public static boolean isRainViewer() {
        return PrefStore.getBoolean("viewer_rain", false);
    }
}
