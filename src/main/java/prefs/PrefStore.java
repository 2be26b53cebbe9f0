/*
 * Opens the private "app_prefs" SharedPreferences file lazily through the host app's context and
 * gives every prefs class typed getters and setters over it. Each setter writes with apply and
 * then raises a "change" event on the read Options, but only once Options has been instantiated.
 * Reads never notify.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.host.HostApp;
import rs.lib.mp.event.Event;
import yo.lib.mp.model.repository.Options;

/** The app's one SharedPreferences file; every prefs class reads and writes through it. */
public class PrefStore {
    private static SharedPreferences prefs;

    /**
     * Synchronized, so threads that first call this at the same moment open the file once and then
     * share the cached instance.
     */
    public static synchronized SharedPreferences get() {
        if (prefs == null) {
            prefs = HostApp.getInstance().getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /** The options live here too, so a write is an options change once the options exist. */
    private static void changed() {
        // Writes made before Options exists send no event, so listeners added later do not hear
        // about them.
        if (Options.isInstantiated()) Options.getRead().onChange.dispatch(new Event("change"));
    }

    public static boolean getBoolean(String key, boolean def) {
        return get().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
        changed();
    }

    public static int getInt(String key, int def) {
        return get().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        get().edit().putInt(key, value).apply();
        changed();
    }

    public static long getLong(String key, long def) {
        return get().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        get().edit().putLong(key, value).apply();
        changed();
    }

    public static float getFloat(String key, float def) {
        return get().getFloat(key, def);
    }

    public static String getString(String key, String def) {
        return get().getString(key, def);
    }

    public static void setString(String key, String value) {
        get().edit().putString(key, value).apply();
        changed();
    }
}
