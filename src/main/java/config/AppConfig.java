package config;

/**
 * What this build of the app supports.
 */
public class AppConfig {
    /** Landscapes opened from "content" Uris of other apps. */
    public static boolean supportsContentLandscapes = true;
}
