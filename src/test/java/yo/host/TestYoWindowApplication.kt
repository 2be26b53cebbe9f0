package yo.host

import com.squareup.picasso.Picasso

/**
 * Robolectric creates this in place of YoWindowApplication (the Test<Name> convention) for every
 * test. Tests share one process, so the Picasso singleton set by the previous test's app is
 * cleared before the app is created again.
 */
class TestYoWindowApplication : YoWindowApplication() {
    override fun onCreate() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
