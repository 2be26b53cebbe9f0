/*
 * Posts or cancels one ongoing notification whose title is the selected location's id, under a
 * fixed id so each refresh replaces the previous one. start must be called first; until then
 * refresh does nothing. When notifications or the temperature switch are off in the preferences,
 * refresh cancels the notification instead.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.host.HostApp;
import prefs.NotificationPrefs;

/**
 * The ongoing temperature notification: shown while the user has it on, for the selected
 * location; refreshed on changes (night mode, weather).
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "ongoing";
    public static final int NOTIFICATION_ID = 1;
    private final Context context;
    private boolean started;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
        refresh();
    }

    public void refresh() {
        if (!started) return;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Both switches must be on; either one off removes a notification shown earlier.
        if (!NotificationPrefs.isEnabled() || !NotificationPrefs.isTemperatureEnabled()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Channels exist from API 26 on; creating the same channel id again leaves the existing
        // channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Current weather", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        String locationId = HostApp.getInstance().getModel().getLocationManager().getSelectedId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_compass)
                .setContentTitle(locationId)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
