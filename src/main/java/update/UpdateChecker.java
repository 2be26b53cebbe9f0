package update;

import android.content.Context;

/**
 * Checks whether a newer version of the app is required; the answer comes from the remote
 * config (see RemoteConfig.isUpdateRequired), so starting it only marks it running.
 */
public class UpdateChecker {
    private final Context context;
    private boolean started;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
