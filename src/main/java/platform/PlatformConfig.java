package platform;

import app.host.AppInfo;
import appwidget.WidgetUpdater;
import files.FileAccess;
import images.ImageLoader;
import intents.IntentLauncher;

/** The services the host plugs into the platform at start. */
public final class PlatformConfig {
    public static ActivityHostFactory activityHostFactory;
    public static UriProvider uriProvider;
    public static String fileProviderAuthority;
    /** Files go through the MediaStore (Android 10 and later). */
    public static boolean useScopedStorage;
    public static FileAccess fileAccess;
    public static ImageLoader imageLoader;
    public static AppInfo appInfo;
    /** The platform's options, made by the options loader. */
    public static Object options;
    public static IntentLauncher intentLauncher;
    public static WidgetUpdater widgetUpdater;

    private PlatformConfig() {
    }
}
