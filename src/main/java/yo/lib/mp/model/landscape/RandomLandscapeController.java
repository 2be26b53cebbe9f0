package yo.lib.mp.model.landscape;

import java.util.Random;

import prefs.PrefStore;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Picks the landscape for "#random" from the built-in ones. The current pick stays until it has
 * been seen and a day has passed since; then the next seeCurrent() switches to another one and
 * dispatches onSwitch. The pick persists.
 */
public class RandomLandscapeController {
    public static final String RANDOM_ID = "#random";
    private static final long SWITCH_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    public final Signal<Event> onSwitch = new Signal<>();
    private final Random random = new Random();
    private String currentId;
    private long seenTime;

    public RandomLandscapeController() {
        currentId = PrefStore.getString("random_landscape_id", null);
        seenTime = PrefStore.getLong("random_landscape_seen_time", 0L);
        if (currentId == null) {
            currentId = pickOther(null);
            PrefStore.setString("random_landscape_id", currentId);
        }
    }

    public String getCurrentId() {
        return currentId;
    }

    /** The user has seen the current landscape. */
    public void seeCurrent() {
        long now = System.currentTimeMillis();
        if (seenTime == 0L) {
            seenTime = now;
            PrefStore.setLong("random_landscape_seen_time", seenTime);
            return;
        }
        if (now - seenTime < SWITCH_INTERVAL_MS) return;
        currentId = pickOther(currentId);
        seenTime = 0L;
        PrefStore.setString("random_landscape_id", currentId);
        PrefStore.setLong("random_landscape_seen_time", 0L);
        onSwitch.dispatch(new Event("switch"));
    }

    private String pickOther(String previous) {
        int n = NativeLandscapeIds.IDS.size();
        String id = NativeLandscapeIds.IDS.get(random.nextInt(n));
        if (n > 1 && id.equals(previous)) {
            id = NativeLandscapeIds.IDS.get((NativeLandscapeIds.IDS.indexOf(id) + 1) % n);
        }
        return id;
    }
}
