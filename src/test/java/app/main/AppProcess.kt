package app.main

import android.app.WallpaperInfo
import android.app.WallpaperManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import prefs.PrefStore

/**
 * Drops the prefs that PrefStore caches from the app of an earlier test in this JVM, where a phone
 * would start a new process. Call it before a class's first test and after each test.
 */
internal fun endAppProcess() {
    PrefStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
}

/**
 * The wallpaper service of a phone that allows wallpapers and has none of this app's set. Stands
 * in for the framework shadow, which does not load on this SDK.
 */
@Implements(WallpaperManager::class)
class PhoneWallpaperManager {
    @Implementation
    protected fun isSetWallpaperAllowed() = true

    @Implementation
    protected fun isWallpaperSupported() = true

    @Implementation
    protected fun getWallpaperInfo(): WallpaperInfo? = null
}
