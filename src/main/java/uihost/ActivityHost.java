package uihost;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets platform code start activities from a given activity.
 */
public class ActivityHost {
    private final Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }
}
