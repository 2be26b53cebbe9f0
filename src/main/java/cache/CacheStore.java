package cache;

import java.io.File;

import app.host.HostApp;

/**
 * A folder of cached files that can be thrown away at any time.
 */
public class CacheStore {
    private static CacheStore defaultStore;
    private final File dir;

    public CacheStore(File dir) {
        this.dir = dir;
    }

    /** The app's cache folder. */
    public static CacheStore getDefault() {
        if (defaultStore == null) {
            defaultStore = new CacheStore(HostApp.getInstance().getContext().getCacheDir());
        }
        return defaultStore;
    }

    /** Deletes everything in the store's folder. */
    public static void clear(CacheStore store) {
        deleteChildren(store.dir);
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteChildren(f);
            f.delete();
        }
    }
}
