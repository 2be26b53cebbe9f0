package settings;

import prefs.PrefStore;

/** Live wallpaper settings. */
public class WallpaperSettings {

    /** The settings a wallpaper model works with. */
    public static class Options {
        public String landscapeId;
        public boolean animated;
        public float renderScale;
    }

    /** The landscape chosen for the wallpaper; null follows the location. */
    public static String getLandscapeId() {
        return PrefStore.getString("wallpaper_landscape_id", null);
    }

    public static boolean isAnimated() {
        return PrefStore.getBoolean("wallpaper_animated", true);
    }

    public static float getRenderScale() {
        return PrefStore.getFloat("wallpaper_render_scale", 1f);
    }

    public static Options getOptions() {
        Options options = new Options();
        options.landscapeId = getLandscapeId();
        options.animated = isAnimated();
        options.renderScale = getRenderScale();
        return options;
    }
}
