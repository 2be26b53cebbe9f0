package app.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: how many are alive, and the host's active count (started
 * activities), which turns the host asleep when the last one stops.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private int activityCount;
    private Activity current;

    public int getActivityCount() {
        return activityCount;
    }

    /** The activity last resumed, or null. */
    public Activity getCurrent() {
        return current;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        HostApp.getInstance().incrementActive();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (current == activity) current = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        HostApp.getInstance().decrementActive(!activity.isChangingConfigurations());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }
}
