package remoteconfig;

import java.util.HashMap;
import java.util.Map;

import app.host.RemoteConfigSource;
import core.Log;
import rs.lib.mp.event.Signal;

/**
 * Settings the app reads by name. Each has a default here; once started, a value from the source
 * replaces it.
 */
public class RemoteConfig {
    /** Logs every read. */
    public static boolean debugLogging;

    private static final String SERVER_PREFIX = "server_";

    /** Dispatched when values from the source change what the getters return. */
    public final Signal<Object> onChange = new Signal<>();

    private final RemoteConfigSource source;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();

    public RemoteConfig(RemoteConfigSource source) {
        this.source = source;
        defaults.put("show_region_in_header", "true");
        defaults.put("show_landscape_menu_item", "true");
        defaults.put("show_weather_error_feedback", "true");
        defaults.put("support_gdpr", "true");
        defaults.put("in_app_reviews", "true");
        defaults.put("five_star_trick", "false");
        defaults.put("five_star_trick_min_stars", "4");
        defaults.put("foreca_radar_enabled", "false");
        defaults.put("psi_enabled", "false");
        defaults.put("update_required", "false");
        defaults.put("sale_discount", "0");
        defaults.put("exit_ad_minimal_launch_count", "3");
        defaults.put("psi_buy_unlimited_timeout_sec", "3600");
        defaults.put("psi_display_timeout_sec", "30");
        defaults.put("weather_timeout_current", "1800");
        defaults.put("weather_timeout_forecast", "10800");
        defaults.put("overflow_notification_text", "");
        defaults.put("overflow_notification_url", "");
        defaults.put("overflow_notification_not_ad", "false");
        defaults.put("transient_weather_radius_meters", "5000");
    }

    /** Reads the source's values; dispatches onChange when they differ from the ones held. */
    public void start() {
        if (source == null) return;
        Map<String, String> fetched = source.fetch(fetchFresh);
        fetchFresh = false;
        if (fetched.equals(values)) return;
        values.clear();
        values.putAll(fetched);
        onChange.dispatch(this);
    }

    /** Set by onAppUpdated: the next start asks the source for fresh values. */
    private static boolean fetchFresh;

    /**
     * Called once after the app was updated: values the source kept from a fetch of the old
     * version are not answered to the next start.
     */
    public static void onAppUpdated() {
        fetchFresh = true;
    }

    private String value(String name) {
        String v = values.containsKey(name) ? values.get(name) : defaults.get(name);
        if (debugLogging) Log.debug("RemoteConfig", name + "=" + v);
        return v;
    }

    /** The value; null when missing or empty, as the defaults of unset texts are. */
    public String getStringParameter(String name) {
        String v = value(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public boolean getBooleanParameter(String name) {
        return Boolean.parseBoolean(value(name));
    }

    /** The value as a number; 0 when missing or not a number. */
    public long getLongParameter(String name) {
        String v = value(name);
        if (v == null) return 0;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as a decimal number; 0 when missing or not a number. */
    public double getNumberParameter(String name) {
        String v = value(name);
        if (v == null) return 0;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String name) {
        return getLongParameter(name);
    }

    /** How long (s) weather of the given kind ("current", "forecast") stays fresh; -1: forever. */
    public long getWeatherTimeout(String kind) {
        return getLongParameter("weather_timeout_" + kind);
    }

    /** The sale discount in percent; 0 when there is no sale. */
    public long getSaleDiscount() {
        return getLongParameter("sale_discount");
    }

    public boolean isUpdateRequired() {
        return getBooleanParameter("update_required");
    }

    public boolean isPsiEnabled() {
        return getBooleanParameter("psi_enabled");
    }

    /** The values whose names start with "server_", by name without the prefix. */
    public Map<String, String> getServerParams() {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(SERVER_PREFIX)) {
                params.put(e.getKey().substring(SERVER_PREFIX.length()), e.getValue());
            }
        }
        return params;
    }
}
