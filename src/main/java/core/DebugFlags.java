package core;

/**
 * Debug and build switches. The host sets {@link #isDebug}, {@link #isBeta} and {@link #isTest}
 * at start; the rest are developer switches that stay off in a normal run.
 */
public final class DebugFlags {
    /** A debug (not release) build. */
    public static boolean isDebug;
    public static boolean isBeta;
    /** Running under a test harness. */
    public static boolean isTest;
    public static boolean unitTest;
    public static boolean uiTest;
    public static boolean isDevBuild;
    public static boolean strictMode;
    /** The version code the app was first installed with; -1 when unknown. */
    public static int installVersionCode = -1;

    public static boolean isStoreShotsMode;
    public static boolean isVideoCaptureMode;
    public static boolean testActions;
    public static boolean testsEnabled;
    public static boolean tvMode;
    public static boolean menuKeyMode;
    public static boolean swipeMode;
    public static boolean noEditionCheck;

    public static boolean noAds;
    public static boolean skipAds;
    public static boolean noCrossPromo;
    public static boolean reportsDisabled;
    public static boolean ugcDisabled;

    /** Forced surface size; -1 keeps the layout's size. */
    public static int overrideWidth = -1;
    public static int overrideHeight = -1;
    public static boolean showRenderDebug;
    public static boolean hideOverlays;
    public static boolean hidePrecipitation;

    public static boolean ignoreStuckTrap;
    public static boolean disableWeatherAutoUpdate;

    private DebugFlags() {
    }
}
