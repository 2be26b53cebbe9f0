package model;

import settings.WallpaperSettings;

/** The live wallpaper's state: its options and whether it animates. */
public class WallpaperModel {
    private WallpaperSettings.Options options;
    private boolean active;

    public void setOptions(WallpaperSettings.Options options) {
        this.options = options;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
