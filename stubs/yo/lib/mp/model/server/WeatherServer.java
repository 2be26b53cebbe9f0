// Stand-in for the maker's weather server: weather is computed from the location and the time asked for.
package yo.lib.mp.model.server;

/**
 * Weather for a place and time, derived without any stored data: the temperature follows the
 * latitude, the season and the local hour; clouds and rain follow a hash of the location id and
 * the hour, so one request always gets the same answer.
 */
public class WeatherServer {

    /** One hour of weather. */
    public static class Answer {
        public float temperature;
        /** Cloud cover, 0..1. */
        public float clouds;
        /** Chance of precipitation, 0..1. */
        public float precipitationChance;
        /** Precipitation kind: "rain", "snow" or null. */
        public String precipitationMode;
        /** Visibility in metres. */
        public float visibility;
        public float windSpeed;
    }

    public static Answer request(String locationId, double latitude, float timeZone, long gmt) {
        Answer a = new Answer();
        long hourIndex = gmt / 3600000L;
        double localHour = ((gmt / 3600000.0) + timeZone) % 24.0;
        if (localHour < 0) localHour += 24.0;
        double dayOfYear = (gmt / 86400000.0) % 365.25;
        double season = Math.cos((dayOfYear - 196) / 365.25 * 2 * Math.PI) * (latitude >= 0 ? 1 : -1);
        double base = 30.0 - Math.abs(latitude) * 0.4 + season * Math.min(Math.abs(latitude), 60) * 0.12;
        double daily = -4.0 * Math.cos((localHour - 3.0) / 24.0 * 2 * Math.PI);
        int h = (locationId + ":" + hourIndex / 3).hashCode() & 0x7fffffff;
        a.temperature = Math.round((base + daily + (h % 5) - 2) * 10) / 10f;
        a.clouds = (h % 101) / 100f;
        a.precipitationChance = a.clouds > 0.6f ? (a.clouds - 0.6f) * 2.5f : 0f;
        a.precipitationMode = a.clouds > 0.8f ? (a.temperature < 0 ? "snow" : "rain") : null;
        a.visibility = a.precipitationMode != null ? 4000f : 10000f + (h % 20) * 1000f;
        a.windSpeed = (h % 13);
        return a;
    }
}
