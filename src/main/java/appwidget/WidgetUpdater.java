/*
 * Broadcasts ACTION_APPWIDGET_UPDATE to each of this app's widget providers that has widgets
 * placed, naming the provider and carrying their ids. start sets the flag that isStarted reports
 * and runs one pass at once.
 */
package appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import app.host.HostApp;

/**
 * Asks the app's home-screen widgets to redraw.
 */
public class WidgetUpdater {
    private boolean started;

    public void start() {
        started = true;
        updateAll();
    }

    public boolean isStarted() {
        return started;
    }

    /** Sends an update to every widget of every provider of this app. */
    public void updateAll() {
        Context context = HostApp.getInstance().getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // The installed list covers providers of every app, so those of other packages are
            // skipped.
            if (!context.getPackageName().equals(info.provider.getPackageName())) continue;
            int[] ids = manager.getAppWidgetIds(info.provider);
            // A provider with no placed widgets gets no broadcast.
            if (ids.length == 0) continue;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
