package platform;

import android.app.Activity;

import uihost.ActivityHost;

/** Makes the host object of an activity. */
public interface ActivityHostFactory {
    ActivityHost create(Activity activity);
}
