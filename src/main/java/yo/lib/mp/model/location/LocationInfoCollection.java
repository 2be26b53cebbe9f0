package yo.lib.mp.model.location;

import java.util.LinkedHashMap;
import java.util.Map;

/** The location infos known so far, by location id. */
public class LocationInfoCollection {
    private static final Map<String, LocationInfo> map = new LinkedHashMap<>();

    /** The info for the id, or null when it has not been downloaded. */
    public static LocationInfo get(String id) {
        if (id == null) return null;
        return map.get(id);
    }

    public static LocationInfo getOrNull(String id) {
        return get(id);
    }

    public static Map<String, LocationInfo> getMap() {
        return map;
    }

    static void put(LocationInfo info) {
        map.put(info.id, info);
    }

    /** Applies the pending changes of every info. */
    public static void apply() {
        for (LocationInfo info : map.values()) {
            info.apply();
        }
    }
}
