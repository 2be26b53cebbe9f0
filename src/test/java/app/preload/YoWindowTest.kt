/*
 * Robolectric tests of the main window, started through AppStart and driven by the activity
 * controller it returns. They cover the return to live time and the home location, first-start
 * geolocation, stuck-launch logging and weather reloads on resume. They also cover locations and
 * landscapes kept across restarts and resumes, the forecast limit following the licence, and the
 * old window after recreation. Every test begins and ends by ending the app process, so each
 * starts cold, and time moves only through the main looper. PlayServicesReady is a Robolectric
 * shadow applied only to the geolocation test.
 */
package app.preload

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.net.Uri
import app.AppStart
import app.view
import app.host.HostApp
import app.main.endAppProcess
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import yo.activity.MainActivity
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager
import search.LocationSearchResult
import java.time.Duration

/** The main window and its preload, driven from a started main screen. */
@RunWith(RobolectricTestRunner::class)
class YoWindowTest {
    /**
     * Ends the process before each test as well as after it, so state left by other classes cannot
     * leak in.
     */
    @Before
    fun freshProcess() = endAppProcess()

    @After
    fun end() = endAppProcess()

    /**
     * Advances the paused main looper's clock by d and runs every task that falls due within it.
     */
    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    @Test
    fun goLiveAndResetToHomeAfterAMinute() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        val win = f.win
        // Selects a location by id, then moves the moment 3 × 3,600,000 ms back, which is three
        // hours, so it is no longer live.
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        val moment = win.glModel.momentModel.moment
        moment.setLocalTime(moment.localTime - 3 * 3600000L)
        moment.apply()
        assertFalse(moment.isLive)
        // After a user interaction and a little over a minute of idle time, the moment must be
        // live again and the location back at #home.
        c.get().onUserInteraction()
        idleFor(Duration.ofSeconds(61))
        assertTrue(moment.isLive)
        assertEquals("#home", win.glModel.location.id)
        assertEquals("London", win.glModel.location.info!!.formatTitle())
    }

    @Test
    @Config(shadows = [PlayServicesReady::class])
    fun firstStartFindsTheDeviceLocation() {
        val app = RuntimeEnvironment.getApplication()
        // Grants both location permissions, gives the active network internet capability and sets
        // a last known GPS fix before the first start. The location then resolves to Paris and
        // geolocation is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.9; longitude = 2.4 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position)
        val win = AppStart.fragment(AppStart.start()).win
        assertEquals("Paris", win.glModel.location.info!!.formatTitle())
        assertTrue(HostApp.getInstance().model.locationManager.isGeoLocationEnabled)
    }

    @Test
    fun launchThatNeverGetsItsSurfaceIsReportedStuckOnce() {
        // Creates and starts the activity but never resumes it, so no surface arrives. Over 130
        // simulated seconds, exactly one Launch stuck log must appear under tag App.
        Robolectric.buildActivity(MainActivity::class.java).create().start()
        idleFor(Duration.ofSeconds(130))
        assertEquals(1, ShadowLog.getLogsForTag("App").count { "Launch stuck" in it.msg })
    }

    @Test
    fun staleWeatherReloadsOnResumeUnlessOpenedFromWidget() {
        val c = AppStart.start()
        val location = AppStart.fragment(c).win.glModel.location
        val current = location.weather!!.current
        // Loads current weather stamped two hours ago and copies its download time onto the shown
        // weather to make it stale.
        val old = WeatherManager.load(location.info!!, WeatherManager.CURRENT, true, System.currentTimeMillis() - 2 * 3600000L)
        current.downloadGmt = old.downloadGmt
        // A resume from an intent carrying a widget id must keep the stale download time, while a
        // plain intent must reload it to a later time.
        c.newIntent(Intent(c.get(), MainActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1))
        c.pause().resume()
        AppStart.idle()
        assertEquals(old.downloadGmt, current.downloadGmt)
        c.newIntent(Intent(c.get(), MainActivity::class.java))
        c.pause().resume()
        AppStart.idle()
        assertTrue(current.downloadGmt > old.downloadGmt)
    }

    @Test
    fun weatherAutoUpdatesOnlyWhileTheWindowIsShown() {
        val c = AppStart.start()
        val location = AppStart.fragment(c).win.glModel.location
        val current = location.weather!!.current
        var changes = 0
        current.onChange.add { changes++ }
        // While the window is stopped, loading stale weather must fire no change events. After
        // start and resume, the same load fires exactly one.
        c.pause().stop()
        AppStart.idle()
        WeatherManager.load(location.info!!, WeatherManager.CURRENT, true, System.currentTimeMillis() - 2 * 3600000L)
        current.loadWeather(false)
        assertEquals(0, changes)
        c.start().resume()
        AppStart.idle()
        current.loadWeather(false)
        assertEquals(1, changes)
    }

    @Test
    fun storedLocationIsShownOnNextStart() {
        val f = AppStart.fragment(AppStart.start())
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        // A second start within the same process must show the location chosen before.
        assertEquals("Paris", AppStart.fragment(AppStart.start()).win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun startMoreThanTwoMinutesAfterTheLastUseShowsHome() {
        val c = AppStart.start()
        AppStart.fragment(c).onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        c.pause().stop()
        // A last stop 3 × 60,000 ms ago, three minutes, is past the two-minute limit, so the next
        // start shows the home location.
        prefs.PrefStore.setLong("last_stop_time", System.currentTimeMillis() - 3 * 60000L)
        assertEquals("London", AppStart.fragment(AppStart.start()).win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun licenceChangeSetsTheForecastDayLimit() {
        val c = AppStart.start()
        val momentModel = AppStart.fragment(c).win.glModel.momentModel
        YoModel.edition = Edition.FREE
        // Dispatching the licence change makes the window apply the free edition's forecast limit.
        YoModel.licenseManager.onChange.dispatch(null)
        AppStart.idle()
        // Five days ahead (5 × 86,400,000 ms), weather is missing for free and present for
        // unlimited.
        momentModel.moment.setLocalTime(momentModel.moment.localTime + 5 * 86400000L)
        momentModel.moment.apply()
        AppStart.idle()
        assertFalse(momentModel.weather.have())
        YoModel.edition = Edition.UNLIMITED
        YoModel.licenseManager.onChange.dispatch(null)
        AppStart.idle()
        assertTrue(momentModel.weather.have())
    }

    @Test
    fun hostLoadCallbackRunsAtOnceWhenLoaded() {
        AppStart.start()
        var ran = false
        // When the host has already loaded, startLoad must run the callback before returning.
        HostApp.getInstance().startLoad(object : Runnable { override fun run() { ran = true } })
        assertTrue(ran)
    }

    @Test
    fun hostLocationChangeReachesWindow() {
        val c = AppStart.start()
        val manager = HostApp.getInstance().model.locationManager
        // A location selected and applied on the host's location manager must reach the window on
        // the next resume.
        manager.selectLocation("2988507")
        manager.apply()
        c.pause().resume()
        AppStart.idle()
        assertEquals("Paris", AppStart.fragment(c).win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun landscapeFilesOpenedAtLaunchOrWhileRunningAreKeptOverResumes() {
        val alps = "file:///sdcard/Download/alps.yla"
        // The activity is launched with a view intent for a landscape file, which must still be
        // shown after a resume.
        val c = AppStart.start(Intent(Intent.ACTION_VIEW, Uri.parse(alps)))
        val win = AppStart.fragment(c).win
        c.pause().resume()
        AppStart.idle()
        assertEquals(alps, win.view.landscape.id)
        val file = "file:///sdcard/Download/tundra.yla"
        // A file opened while running replaces the first one, keeps its id across a resume and has
        // its info loaded.
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(file)))
        AppStart.idle()
        c.pause().resume()
        AppStart.idle()
        assertEquals(file, win.view.landscape.id)
        assertTrue(win.view.landscape.info != null)
        win.glModel.location.info!!.setLandscapeId(null)
    }

    @Test
    fun selectedLocationShowsItsLandscape() {
        val f = AppStart.fragment(AppStart.start())
        // The landscape shown at start, kept to compare against after switching locations.
        val home = f.win.view.landscape.id
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        // Gives the selected location its own landscape id. Switching to another location must
        // show the start landscape, and switching back must show this one again.
        f.win.glModel.location.info!!.apply { setLandscapeId("com.yowindow.lake"); apply() }
        f.onLocationSearchResult(LocationSearchResult("2643743", false, true, false))
        AppStart.idle()
        assertEquals(home, f.win.view.landscape.id)
        f.onLocationSearchResult(LocationSearchResult("2988507", false, true, false))
        AppStart.idle()
        assertEquals("com.yowindow.lake", f.win.view.landscape.id)
    }

    @Test
    fun recreatedScreensOldWindowStopsTicking() {
        val c = AppStart.start()
        var ticks = 0
        // Listens on the ticker of the window that exists before recreation.
        AppStart.fragment(c).win.view.landscapeContext.ticker.onTick.add(rs.lib.mp.event.EventListener { ticks++ })
        c.recreate()
        AppStart.idle()
        // Ticks counted during recreation are discarded, so only ticks within the next simulated
        // second count, and there must be none.
        ticks = 0
        idleFor(Duration.ofSeconds(1))
        assertEquals(0, ticks)
    }
}

/** Play Services present and up to date, as on a phone with the Play Store. */
@Implements(GoogleApiAvailability::class)
class PlayServicesReady {
    /**
     * Reports ConnectionResult.SUCCESS for any context, in place of the real availability check.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
}
