// Stand-in for the maker's location info and IP-detection server: answers are computed from the requested id or position.
package yo.lib.mp.model.server;

/**
 * Location info by id. A few ids are known by name; any other id gets a made-up place whose name
 * and position are derived from the id itself, so the same id always gives the same answer.
 */
public class LocationInfoServer {

    /** One answer: a city with its country and earth position. */
    public static class Answer {
        public String id;
        public String name;
        public String countryId;
        public String featureCode;
        public double latitude;
        public double longitude;
        /** Offset from GMT in hours. */
        public float timeZone;
    }

    /** The id the IP lookup answers with (a setting). */
    public static String ipLocationId = "2643743";

    private static final Object[][] KNOWN = {
            {"2643743", "London", "gb", 51.5085, -0.1257, 0f},
            {"2988507", "Paris", "fr", 48.8534, 2.3488, 1f},
            {"5128581", "New York", "us", 40.7143, -74.006, -5f},
            {"524901", "Moscow", "ru", 55.7522, 37.6156, 3f},
            {"1850147", "Tokyo", "jp", 35.6895, 139.6917, 9f},
            {"2147714", "Sydney", "au", -33.8679, 151.2073, 10f},
    };

    /** Answers the IP lookup: the location id of the device's network. */
    public static String detectByIp() {
        return ipLocationId;
    }

    /** Answers a search by earth position: the id of the nearest known place. */
    public static String findByPosition(double latitude, double longitude) {
        Object[] nearest = KNOWN[0];
        double best = Double.MAX_VALUE;
        for (Object[] k : KNOWN) {
            double dLat = (Double) k[3] - latitude;
            double dLon = (Double) k[4] - longitude;
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = k;
            }
        }
        return (String) nearest[0];
    }

    /** Answers an info request for a location id. */
    public static Answer requestInfo(String id) {
        Answer a = new Answer();
        a.id = id;
        a.featureCode = "PPL";
        for (Object[] k : KNOWN) {
            if (k[0].equals(id)) {
                a.name = (String) k[1];
                a.countryId = (String) k[2];
                a.latitude = (Double) k[3];
                a.longitude = (Double) k[4];
                a.timeZone = (Float) k[5];
                return a;
            }
        }
        int h = id.hashCode() & 0x7fffffff;
        a.name = "Place " + id;
        a.countryId = "zz";
        a.latitude = (h % 12000) / 100.0 - 60.0;
        a.longitude = ((h / 12000) % 36000) / 100.0 - 180.0;
        a.timeZone = Math.round(a.longitude / 15.0);
        return a;
    }
}
