package reminder;

import android.content.Context;

/**
 * The daily weather reminder. Started once the host has loaded (not in restricted mode, where
 * the weather update worker takes its place).
 */
public class DailyReminder {
    private final Context context;
    private boolean started;

    public DailyReminder(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
