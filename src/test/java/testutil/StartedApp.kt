package testutil

import android.os.Looper
import app.main.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity

/** Starts the app as the host does (see StartApp) and returns its main screen fragment. */
object StartedApp {
    fun mainFragment(): MainFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
