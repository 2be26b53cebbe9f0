package com.android.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.HostStarter;

/**
 * Brings the alarm clock up after boot, a time change or an app start: the host is loaded so
 * the stored alarms can be scheduled.
 */
public class AlarmInitReceiver extends BroadcastReceiver {
    public static HostStarter hostStarter;
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized || hostStarter == null) return;
        initialized = true;
        hostStarter.start(() -> {
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init(context);
    }
}
