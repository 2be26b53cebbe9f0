package yo.lib.mp.model.landscape;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import prefs.PrefStore;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * What is known about one landscape: its manifest (once loaded), the user's custom properties
 * and trial state, which persist. apply() saves changes and tells listeners.
 */
public class LandscapeInfo {

    /** Id tests, reached as LandscapeInfo.Companion. */
    public static final class Companion {
        public static boolean isNative(String id) {
            return NativeLandscapeIds.isNative(id);
        }

        public static boolean isRemote(String id) {
            return id != null && (id.startsWith("http://") || id.startsWith("https://"));
        }

        public static boolean isContentUrl(String id) {
            return id != null && id.startsWith("content://");
        }

        public static boolean isLocal(String id) {
            return id != null && (id.startsWith("file://") || id.startsWith("/"));
        }
    }

    /** The default view of the landscape. */
    public class View {
        public LandscapeManifest.ViewManifest getManifest() {
            return manifest.defaultViewManifest;
        }
    }

    public final Signal<Event> onChange = new Signal<>();
    public final String id;
    public final View defaultView = new View();
    public boolean hasManifest;
    public LandscapeManifest manifest;
    /** The user's values of the landscape's custom properties. */
    public JsonObject customJson;
    private boolean reloadPending;
    private int trialDaysCounter;
    private long trialTimestamp;
    private boolean rewardedTrial;

    public LandscapeInfo(String id) {
        this.id = id;
        trialDaysCounter = PrefStore.getInt("landscape_trial_days_" + id, 0);
        trialTimestamp = PrefStore.getLong("landscape_trial_time_" + id, 0L);
        rewardedTrial = PrefStore.getBoolean("landscape_trial_rewarded_" + id, false);
        String custom = PrefStore.getString("landscape_custom_" + id, null);
        if (custom != null) customJson = (JsonObject) Json.Default.parseToJsonElement(custom);
    }

    public static boolean isNative(String id) {
        return Companion.isNative(id);
    }

    /** The same id written one way: trimmed and without a trailing slash. */
    public static String normalizeId(String id) {
        return id.trim().replaceAll("/+$", "");
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public boolean isNative() {
        return NativeLandscapeIds.isNative(id);
    }

    public boolean isPremium() {
        return manifest != null && manifest.premium;
    }

    /** Whether the trial of this landscape came from a rewarded video (stored with the trial). */
    public boolean isRewardedTrial() {
        return rewardedTrial;
    }

    public void setRewardedTrial(boolean value) {
        rewardedTrial = value;
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    public void setReloadPending(boolean value) {
        reloadPending = value;
    }

    public int getTrialDaysCounter() {
        return trialDaysCounter;
    }

    public void setTrialDaysCounter(int value) {
        trialDaysCounter = value;
    }

    public long getTrialTimestamp() {
        return trialTimestamp;
    }

    public void setTrialTimestamp(long value) {
        trialTimestamp = value;
    }

    /** Saves the changes and tells listeners. */
    public void apply() {
        PrefStore.setInt("landscape_trial_days_" + id, trialDaysCounter);
        PrefStore.setLong("landscape_trial_time_" + id, trialTimestamp);
        PrefStore.setBoolean("landscape_trial_rewarded_" + id, rewardedTrial);
        PrefStore.setString("landscape_custom_" + id, customJson == null ? null : customJson.toString());
        onChange.dispatch(new Event("change"));
    }
}
