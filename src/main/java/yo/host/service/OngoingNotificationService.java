/*
 * Each start refreshes the notification if the host app has been created, then stops only that
 * start by its id. START_NOT_STICKY keeps the system from restarting the service after it is
 * killed.
 */
package yo.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.host.HostApp;

/**
 * Keeps the ongoing notification fresh on old systems ("yo.notification.UPDATE").
 */
public class OngoingNotificationService extends Service {
    public static boolean debugMode;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (HostApp.isCreated()) HostApp.getInstance().getNotificationHelper().refresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
