package yo.host;

import android.app.Application;
import android.content.res.Configuration;

import app.host.HostApp;
import hostmodel.HostModel;

/**
 * The Android application: creates the process-wide {@link HostApp} and gives it its model.
 * The host load itself is started by the preload (or by an alarm), not here.
 */
public class YoWindowApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HostApp.create(this);
        HostApp.getInstance().setModel(new HostModel());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (HostApp.isCreated()) {
            HostApp.getInstance().onConfigurationChanged(newConfig);
        }
    }
}
