package app.host;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.AnalyticsBackend;
import common.CrashBackend;
import locationservice.LocationService;
import uihost.ActivityHost;
import yo.host.YoWindowApplication;

/**
 * Makes the host's services: location service, analytics and crash back ends, activity hosts,
 * the app info and the remote config source.
 */
public class AppFactory {

    public LocationService createLocationService(YoWindowApplication app, String serviceId) {
        return new LocationService(app, serviceId);
    }

    public AnalyticsBackend createAnalyticsBackend() {
        return new AnalyticsBackend();
    }

    public CrashBackend createCrashBackend() {
        return new CrashBackend();
    }

    public ActivityHost createActivityHost(Activity activity) {
        return new ActivityHost(activity);
    }

    public AppInfo createAppInfo() {
        Context context = HostApp.getInstance().getContext();
        String versionName = null;
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there; the unknown values stay.
        }
        return new AppInfo(context.getPackageName(), versionName, versionCode);
    }

    public RemoteConfigSource createRemoteConfigSource() {
        return new RemoteConfigSource();
    }
}
