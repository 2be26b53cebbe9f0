/*
 * Starts the main screen under Robolectric through AppStart.window(), which also runs the main
 * looper until it is idle. It then prints the GL readiness, the location button title, the
 * moment's weather, whether the header buttons are visible, and whether the moment is live. The
 * test asserts nothing, so it only fails when a lookup throws.
 */
import app.AppStart
import app.view
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts MainActivity as the host does and prints what the main
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val win = AppStart.window()
        val weather = win.glModel.momentModel.weather
        val header = win.view.headerController
        // The !! makes the run fail at this line when the header controller has no panel.
        val bar = header.getPanel()!!
        println("ready: " + win.isGlReady)
        println("location: " + header.locationButtonController.locationButton.title)
        println("temperature: " + weather.temperature.value + " C, clouds: " + weather.sky.clouds.value
                + ", precipitation: " + weather.sky.precipitation.mode)
        println("header buttons: landscape (visible=" + bar.leftButton.isVisible() + "), more (visible="
                + bar.rightButton.isVisible() + ")")
        println("moment live: " + win.glModel.momentModel.moment.isLive())
    }
}
