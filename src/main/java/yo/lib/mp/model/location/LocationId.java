package yo.lib.mp.model.location;

/** Location id helpers. Server ids may carry a "gn:" prefix. */
public class LocationId {

    public static String normalizeId(String id) {
        return id.startsWith("gn:") ? id.substring(3) : id;
    }

    public static String stripGnOrNull(String id) {
        return id == null ? null : normalizeId(id);
    }
}
