package app.header

import android.os.Looper
import app.main.MainFragment
import app.main.MainWindow
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity

/** Starts the main screen as the host does and returns its window, with the header built. */
fun startMain(): MainWindow {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first().win
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

val MainWindow.view: LandscapeView get() = engine!!.getLandscapeView()!!
