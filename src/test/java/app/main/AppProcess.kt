package app.main

import android.app.WallpaperInfo
import android.app.WallpaperManager
import com.squareup.picasso.Picasso
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import prefs.PrefStore

/**
 * Undoes what one test's app leaves in this JVM, where a phone would start a new process: the
 * image loader's singleton (set once per process) and the cached prefs. Call it before a class's
 * first test, in case an earlier class left them, and after each test.
 */
internal fun endAppProcess() {
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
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
