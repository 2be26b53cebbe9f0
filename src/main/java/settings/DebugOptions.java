/*
 * Reads the developer switch for the visibility slider; it is off until set.
 */
package settings;

import prefs.PrefStore;

/** Developer options. */
public class DebugOptions {

    public static boolean isVisibilitySliderEnabled() {
        return PrefStore.getBoolean("debug_visibility_slider", false);
    }
}
