// Stand-in for the maker's rs.lib org.json helpers: parse, remove a key, put an object.
package rs.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers for org.json objects. */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** Parses the text as a JSON object; throws IllegalArgumentException if it is not one. */
    public static JSONObject toJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON object: " + text, e);
        }
    }

    public static void removeKey(JSONObject json, String key) {
        json.remove(key);
    }

    public static void putJson(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot put key " + key, e);
        }
    }
}
