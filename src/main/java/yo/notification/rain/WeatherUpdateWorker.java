/*
 * Schedules and runs a periodic WorkManager job that asks the host app's notification helper to
 * refresh; enqueue registers it, and WorkManager then calls doWork about once an hour.
 */
package yo.notification.rain;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.host.HostApp;

/**
 * Periodic weather refresh for restricted mode: refreshes the ongoing notification.
 */
public class WeatherUpdateWorker extends Worker {
    public static final String NAME = "weather_update";

    public WeatherUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WeatherUpdateWorker.class, 1, TimeUnit.HOURS).build();
        // KEEP leaves a job already scheduled under NAME untouched, so repeated calls don't
        // restart its period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Without a created host app the refresh is skipped; success is returned in both cases, so
        // no retry is requested.
        if (HostApp.isCreated()) HostApp.getInstance().getNotificationHelper().refresh();
        return Result.success();
    }
}
