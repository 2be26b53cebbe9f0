package alarm;

import android.app.Activity;

/**
 * What the alarm clock knows of the app: the activity a ringing alarm opens.
 */
public class AlarmHost {
    private static Class<? extends Activity> mainActivity;

    public static void setMainActivity(Class<? extends Activity> activityClass) {
        mainActivity = activityClass;
    }

    public static Class<? extends Activity> getMainActivity() {
        return mainActivity;
    }
}
