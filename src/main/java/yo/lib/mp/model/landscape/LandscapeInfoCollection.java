package yo.lib.mp.model.landscape;

import java.util.HashMap;
import java.util.Map;

/** The landscape infos known so far, by id; built-in landscapes are always known. */
public class LandscapeInfoCollection {
    private static final Map<String, LandscapeInfo> map = new HashMap<>();

    /** The info for the id, or null when the landscape is unknown. */
    public static LandscapeInfo get(String id) {
        if (id == null) return null;
        LandscapeInfo info = map.get(id);
        if (info == null && NativeLandscapeIds.isNative(id)) {
            info = new LandscapeInfo(id);
            LandscapeManifestLoadTask.loadManifest(info);
            map.put(id, info);
        }
        return info;
    }

    static void put(LandscapeInfo info) {
        map.put(info.id, info);
    }
}
