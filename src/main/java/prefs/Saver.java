package prefs;

import yo.lib.mp.model.repository.Options;

/**
 * Keeps when the landscape stage was last saved, in the options; the caller applies the options.
 */
public class Saver {

    public static void setup(Object stage) {
    }

    public static void save(Object stage) {
        try {
            Options.getWrite().getJson().put("landscapeStageSavedAt", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        Options.getWrite().invalidate();
    }
}
