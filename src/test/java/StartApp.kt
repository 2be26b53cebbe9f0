import android.os.Looper
import app.main.MainFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity

/**
 * The README's start command: starts MainActivity as the host does and prints what the main
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        val win = fragment.win
        val location = win.glModel.location
        println("ready: " + win.isGlReady)
        println("location: " + location.info?.formatTitle())
        println("temperature: " + win.glModel.momentModel.weather.temperature.value)
    }
}
