package app.preload

import android.os.Looper
import app.AppStart
import app.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import search.LocationSearchResult
import java.time.Duration

/** The main window and its preload, driven from a started main screen. */
@RunWith(RobolectricTestRunner::class)
class YoWindowTest {
    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    @Test
    fun goLiveAndResetToHomeAfterAMinute() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        val win = f.win
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        val moment = win.glModel.momentModel.moment
        moment.setLocalTime(moment.localTime - 3 * 3600000L)
        moment.apply()
        assertFalse(moment.isLive)
        c.get().onUserInteraction()
        idleFor(Duration.ofSeconds(61))
        assertTrue(moment.isLive)
        assertEquals("#home", win.glModel.location.id)
        assertEquals("London", win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun storedLocationIsShownOnNextStart() {
        val f = AppStart.fragment(AppStart.start())
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        assertEquals("Paris", AppStart.fragment(AppStart.start()).win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun hostLoadCallbackRunsAtOnceWhenLoaded() {
        AppStart.start()
        var ran = false
        HostApp.getInstance().startLoad(object : core.Action { override fun run() { ran = true } })
        assertTrue(ran)
    }

    @Test
    fun hostLocationChangeReachesWindow() {
        val c = AppStart.start()
        val manager = HostApp.getInstance().model.locationManager
        manager.selectLocation("2988507")
        manager.apply()
        c.pause().resume()
        AppStart.idle()
        assertEquals("Paris", AppStart.fragment(c).win.glModel.location.info!!.formatTitle())
    }
}
