package rain;

import android.content.Context;

/**
 * Warns of rain coming to the home location. Started once the host has loaded.
 */
public class RainAlarm {
    private final Context context;
    private boolean started;

    public RainAlarm(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
