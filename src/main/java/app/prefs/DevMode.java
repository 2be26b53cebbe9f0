/*
 * Reads the "dev_mode" preference, which is false when unset.
 */
package app.prefs;

import prefs.PrefStore;

/** Developer mode switch. */
public class DevMode {

    public static boolean isEnabled() {
        return PrefStore.getBoolean("dev_mode", false);
    }
}
