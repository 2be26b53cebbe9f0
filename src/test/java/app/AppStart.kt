package app

import android.content.Intent
import android.os.Looper
import app.header.LandscapeView
import app.main.MainFragment
import app.main.MainWindow
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.activity.MainActivity

/** Starts the main screen as the host does and runs the main looper until it is idle. */
object AppStart {
    fun start(intent: Intent? = null): ActivityController<MainActivity> {
        val c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return c
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun fragment(c: ActivityController<MainActivity>): MainFragment =
        c.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()

    /** The started main screen's window, with the header built. */
    fun window(): MainWindow = fragment(start()).win
}

/** The window's header and landscape view. */
val MainWindow.view: LandscapeView get() = engine!!.getLandscapeView()!!
