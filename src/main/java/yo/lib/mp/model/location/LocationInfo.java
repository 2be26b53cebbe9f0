package yo.lib.mp.model.location;

import prefs.PrefStore;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.server.LocationInfoServer;

/**
 * What is known about one location id: the server's answer (name, country, position, time zone)
 * and the user's landscape for it, which persists. apply() tells listeners about a change.
 */
public class LocationInfo {

    /** The part that came from the location server. */
    public static class ServerInfo {
        public final String id;
        public final String name;
        public final String countryId;
        public final String featureCode;
        public final double latitude;
        public final double longitude;
        public final float timeZone;
        /** The city this location belongs to; null for a city itself. */
        public String cityId;
        private boolean digestDiscarded;

        ServerInfo(LocationInfoServer.Answer a) {
            id = a.id;
            name = a.name;
            countryId = a.countryId;
            featureCode = a.featureCode;
            latitude = a.latitude;
            longitude = a.longitude;
            timeZone = a.timeZone;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCityId() {
            return cityId;
        }

        public String getFeatureCode() {
            return featureCode;
        }

        /** A district of a city (feature codes PPLX). */
        public boolean isDistrict() {
            return "PPLX".equals(featureCode);
        }

        /** Drops the cached weather digest of this location. */
        public void discardDigest() {
            digestDiscarded = true;
        }
    }

    /** A latitude and longitude. */
    public static class EarthPosition {
        private final double latitude;
        private final double longitude;

        public EarthPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public final Signal<Event> onChange = new Signal<>();
    public final String id;
    public final ServerInfo serverInfo;
    private String landscapeId;
    private boolean changed;

    LocationInfo(LocationInfoServer.Answer answer) {
        id = answer.id;
        serverInfo = new ServerInfo(answer);
        landscapeId = PrefStore.getString("location_landscape_" + id, null);
    }

    /** The info of a location that is not determined yet: no place, at 0, 0 on GMT. */
    static LocationInfo createStub() {
        LocationInfoServer.Answer a = new LocationInfoServer.Answer();
        a.id = "#stub";
        a.name = "?";
        return new LocationInfo(a);
    }

    public String getId() {
        return id;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public String getName() {
        return serverInfo.name;
    }

    public String getCountryId() {
        return serverInfo.countryId;
    }

    public boolean isUsa() {
        return "us".equals(serverInfo.countryId);
    }

    public EarthPosition getEarthPosition() {
        return new EarthPosition(serverInfo.latitude, serverInfo.longitude);
    }

    /** Hours from GMT. */
    public float getTimeZone() {
        return serverInfo.timeZone;
    }

    /** The landscape the user chose for this location, or null. */
    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String value) {
        if (value == null ? landscapeId == null : value.equals(landscapeId)) return;
        landscapeId = value;
        changed = true;
    }

    public String formatTitle() {
        return serverInfo.name;
    }

    public String formatSubtitle() {
        return serverInfo.countryId == null ? null : serverInfo.countryId.toUpperCase();
    }

    public String formatTitleWithSubtitle() {
        String subtitle = formatSubtitle();
        return subtitle == null ? formatTitle() : formatTitle() + ", " + subtitle;
    }

    /** Saves a change and tells listeners. */
    public void apply() {
        if (!changed) return;
        changed = false;
        PrefStore.setString("location_landscape_" + id, landscapeId);
        onChange.dispatch(new Event("change"));
    }
}
