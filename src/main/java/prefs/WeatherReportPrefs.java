package prefs;

/** When the user last reported the weather. */
public class WeatherReportPrefs {

    /** 0 when never. */
    public static long getLastReportTime() {
        return PrefStore.getLong("weather_report_time", 0L);
    }

    public static void setLastReportTime(long time) {
        PrefStore.setLong("weather_report_time", time);
    }
}
