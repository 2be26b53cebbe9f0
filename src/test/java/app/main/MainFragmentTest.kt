/*
 * Drives MainFragment through a MainActivity started by AppStart, checking start-up, location
 * choice, lifecycle forwarding to the window and host, activity and permission results, launch
 * intents, the alarm prompt, the sky eraser preview, guides, error dialogs and back handling.
 * Prefs are dropped once before the class and after each test; endAppProcess clears only
 * PrefStore's cache, so tests that change model objects such as the fixed home id, the
 * geo-location flag or the location's landscape id set them back themselves. Much of the
 * fragment's work is posted to the main looper, so tests run AppStart.idle() before reading its
 * effects.
 */
package app.main

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.os.Looper
import app.AppStart
import app.tap
import app.tapOn
import java.time.Duration
import rs.lib.gl.ui.ButtonFrame
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Container
import app.view
import app.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import locationpermissions.LocationPermissions
import permission.PermissionCallback
import platform.Platform
import prefs.PrefStore
import prefs.Prefs
import prefs.WeatherReportPrefs
import search.LocationSearchResult
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.server.WeatherServer
import yo.lib.mp.model.weather.WeatherManager

/** The main fragment's jobs, each driven from a started main screen. */
@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    /**
     * The second location the tests select; they expect its title to be "Paris".
     */
    private val paris = "2988507"

    companion object {
        @JvmStatic
        @BeforeClass
        fun freshProcess() = endAppProcess()
    }

    @After
    fun reset() = endAppProcess()

    @Test
    fun startShowsSelectedLocationWithModelWeather() {
        val f = AppStart.fragment(AppStart.start())
        assertTrue(f.isAppReady())
        val m = f.win.glModel
        val info = m.location.info!!
        assertEquals("London", info.formatTitle())
        val w = m.momentModel.weather
        // The expected temperature is asked of WeatherServer with the same id, latitude, time zone
        // and time as the model's weather, so the shown value must match it with no tolerance.
        val expected = WeatherServer.request(info.id, info.serverInfo.latitude, info.serverInfo.timeZone, w.time).temperature
        assertTrue(w.have())
        assertEquals(expected, w.temperature.value, 0f)
        // Once ready, the progress view must be gone.
        assertEquals(View.GONE, f.requireView().findViewById<View>(yo.app.R.id.progress_view)!!.visibility)
    }

    @Test
    fun locationSearchResultSelectsLocation() {
        val f = AppStart.fragment(AppStart.start())
        // After idling, the pick must reach both the location manager's selection and the window's
        // model.
        f.onLocationSearchResult(LocationSearchResult(paris, false, true, false))
        AppStart.idle()
        assertEquals(paris, HostApp.getInstance().model.locationManager.selectedId)
        assertEquals("Paris", f.win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun newIntentLocationIsShownOnResume() {
        val c = AppStart.start()
        c.newIntent(Intent().putExtra("locationId", paris))
        // The new location is checked after a pause and resume cycle, once the new intent has been
        // taken in.
        c.pause().resume()
        AppStart.idle()
        assertEquals("Paris", AppStart.fragment(c).win.glModel.location.info!!.formatTitle())
    }

    @Test
    fun sessionsAreCounted() {
        val c = AppStart.start()
        val first = PrefStore.getLong("session_launch_count", 0L)
        for (i in 1..2) {
            c.pause().stop()
            // A last stop time of 1 leaves a large gap to now, so each restart is counted as a new
            // session, one per loop.
            Prefs.setLastStopTime(1L)
            c.restart().resume()
            assertEquals(first + i, PrefStore.getLong("session_launch_count", 0L))
        }
    }

    @Test
    fun activityResultBeforeReadyIsReplayed() {
        // Only created, so the fragment is not ready when the result arrives; the result must be
        // kept and acted on once start, resume and visible make it ready.
        val c = org.robolectric.Robolectric.buildActivity(yo.activity.MainActivity::class.java).create()
        val f = AppStart.fragment(c)
        val ready = f.isAppReady()
        f.onActivityResult(22, Activity.RESULT_OK, Intent())
        c.start().resume().visible()
        AppStart.idle()
        assertFalse(ready)
        assertTrue(f.isAppReady())
        // The replayed result shows up as this stored flag.
        assertTrue(PrefStore.getBoolean("photo_landscape_made", false))
    }

    @Test
    fun settingsResultOpensWeatherReport() {
        val f = AppStart.fragment(AppStart.start())
        // This request and result code pair must lead, after idling, to a fragment tagged
        // "send_weather_dialog".
        f.onActivityResult(19, 11, null)
        AppStart.idle()
        assertNotNull(f.parentFragmentManager.findFragmentByTag("send_weather_dialog"))
    }

    @Test
    fun backPressClosesSearchThenOrganizer() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        f.openLocationSearch()
        AppStart.idle()
        // Back must first close the open search and report that it handled the press.
        assertTrue(f.onBackPressed())
        AppStart.idle()
        // The search fragment may stay attached while hidden, so only a visible one counts.
        assertNull(f.childFragmentManager.findFragmentById(yo.app.R.id.location_search_fragment)?.takeIf { it.isVisible })
        f.landscapeOrganizerController.open(null, null)
        AppStart.idle()
        assertNotNull(f.childFragmentManager.findFragmentById(yo.app.R.id.landscape_organizer_container))
        assertTrue(f.onBackPressed())
        AppStart.idle()
        assertNull(f.childFragmentManager.findFragmentById(yo.app.R.id.landscape_organizer_container))
        // With nothing left to close, onBackPressed returns false.
        assertFalse(f.onBackPressed())
    }

    @Test
    fun permissionResultReachesCaller() {
        val f = AppStart.fragment(AppStart.start())
        var got: IntArray? = null
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        f.requestStoragePermission(perms, object : PermissionCallback {
            override fun onResult(grantResults: IntArray) { got = grantResults }
        })
        // Answering on request code 2 must hand the grant results to the callback given to
        // requestStoragePermission.
        f.onRequestPermissionsResult(2, perms, intArrayOf(0))
        assertEquals(0, got!![0])
    }

    @Test
    fun pauseResumeStopReachWindowAndHost() {
        val c = AppStart.start()
        val win = AppStart.fragment(c).win
        assertTrue(HostApp.getInstance().isActive)
        val landscape = win.view.landscapeController
        // Two full cycles check that the landscape controller's pause depth returns to 0 and does
        // not build up.
        repeat(2) {
            c.pause()
            assertTrue(win.isPaused)
            c.stop()
            AppStart.idle()
            assertTrue(win.isStopped)
            // Pause and stop must reach the window and raise the pause depth to exactly 1.
            assertEquals(1, landscape.pauseDepth)
            c.restart().resume()
            AppStart.idle()
            assertFalse(win.isPaused || win.isStopped)
            assertEquals(0, landscape.pauseDepth)
        }
        val f = AppStart.fragment(c)
        f.incrementBusyCounter()
        // Each busy increment and decrement moves the window's native window counter by one.
        assertEquals(1, win.getNativeWindowCounter())
        f.decrementBusyCounter()
        assertEquals(0, win.getNativeWindowCounter())
        c.pause().stop().destroy()
        // Destroying the activity must dispose the window.
        assertTrue(win.isDisposed)
    }

    @Test
    fun shareAndRateOpenActivities() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        f.shareController.share()
        // Share must start a chooser; rate must start a VIEW intent whose data holds "id=".
        val share = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        f.openRateOrReview()
        val rate = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertTrue(rate.dataString!!.contains("id="))
    }

    @Test
    fun editionConflictShowsDialog() {
        val c = AppStart.start()
        val p = PackageInfo()
        p.packageName = "yo.app.free"
        // A package named "yo.app.free" is installed before the new intent, which must show an
        // alert dialog.
        shadowOf(c.get().packageManager).installPackage(p)
        c.newIntent(Intent())
        AppStart.idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog()!!.isShowing)
    }

    @Test
    fun alarmIntentAtLaunchShowsThePromptOverTheStageAndAFingerOnSnoozeOrDismissOrBackClosesIt() {
        val alarm = Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED")
        val c = AppStart.start(alarm)
        val v = AppStart.fragment(c).win.view
        val prompt = v.alarmPromptController
        // The prompt's choices are ButtonFrame children of its container, 0 and 1 in order, each
        // wrapping a Button.
        fun button(index: Int) = ((prompt.view as Container).children[index] as ButtonFrame).content as Button
        // Advances 100 ms and requires the prompt shown and the activity in alarm mode.
        fun rings() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(prompt.isShown() && c.get().isAlarmMode())
        }
        fun ring() {
            c.newIntent(alarm)
            rings()
        }
        rings()
        // A positive width and x show the prompt is laid out before any tap is tried.
        assertTrue(button(0).width > 0 && prompt.view.x > 0)
        // While it rings, a finger on the clock reaches nothing under the prompt.
        tapOn(v.timeIndicatorController.indicator)
        assertTrue(v.hud.isSwipeOpen())
        // The first button records selection 1 and hides the prompt.
        tapOn(button(0))
        assertEquals(1, prompt.selection)
        assertFalse(prompt.isShown())
        // Each new alarm intent shows the prompt again.
        ring()
        // The second button records selection 2 and also ends alarm mode.
        tapOn(button(1))
        assertEquals(2, prompt.selection)
        assertFalse(c.get().isAlarmMode())
        ring()
        // Back while it rings must hide the prompt and end alarm mode.
        @Suppress("DEPRECATION") c.get().onBackPressed()
        assertFalse(prompt.isShown() || c.get().isAlarmMode())
    }

    @Test
    fun launchIntentsAreRoutedOnceReady() {
        val alarm = AppStart.start(Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM"))
        val opened = shadowOf(alarm.get()).nextStartedActivity
        // The alarm view intent must open AlarmListActivity.
        assertEquals(yo.host.ui.alarm.AlarmListActivity::class.java.name, opened.component!!.className)
        val photo = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"))
        val c = AppStart.start(photo)
        val eraser = shadowOf(c.get()).nextStartedActivityForResult
        // A shared photo must start the sky eraser for a result, and the window holds one native
        // window count while it is away.
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", eraser.intent.action)
        assertEquals(1, AppStart.fragment(c).win.getNativeWindowCounter())
    }

    @Test
    fun locationSettingsFromSearchReleasesBusyCount() {
        val f = AppStart.fragment(AppStart.start())
        f.openLocationSearch()
        AppStart.idle()
        val search = f.childFragmentManager.findFragmentById(yo.app.R.id.location_search_fragment) as locationsearch.LocationSearchFragment
        val before = f.win.getNativeWindowCounter()
        // Opening an activity from search and then getting result code 20 must leave the native
        // window counter where it was.
        search.getViewModel().onOpenActivity.dispatch(viewmodel.ActivityTransitionState(12))
        f.onActivityResult(20, Activity.RESULT_OK, null)
        assertEquals(before, f.win.getNativeWindowCounter())
    }

    @Test
    fun skyEraserResultIsPreviewedOverAResumeUntilCancelOrSelect() {
        val photo = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"))
        val c = AppStart.start(photo)
        val v = AppStart.fragment(c).win.view
        val before = v.landscape.id
        val made = "file:///sdcard/Download/photo.yla"
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<app.header.LocationLandscapePanel>().single()
        val buttons = (panel.children[1] as rs.lib.mp.pixi.Container).children
        // Pause and resume, then idle, the point at which an eraser result is shown.
        fun resume() = c.pause().resume().also { AppStart.idle() }
        fun erase() {
            val eraser = shadowOf(c.get()).nextStartedActivityForResult.intent
            // The eraser answers with a made landscape file and the updated flag; after the resume
            // it is shown with the panel visible.
            shadowOf(c.get()).receiveResult(eraser, Activity.RESULT_OK, Intent().setData(Uri.parse(made)).putExtra("param_landscape_updated", true))
            resume()
            assertEquals(made, v.landscape.id)
            assertTrue(panel.isVisible())
        }
        erase()
        // The panel's second button puts back the landscape shown before and hides the panel.
        tapOn(buttons[1])
        AppStart.idle()
        assertEquals(before, v.landscape.id)
        assertFalse(panel.isVisible())
        c.newIntent(photo)
        AppStart.idle()
        erase()
        // The first button keeps the made landscape, and it stays after a further resume.
        tapOn(buttons[0])
        AppStart.idle()
        resume()
        assertEquals(made, v.landscape.id)
        assertFalse(panel.isVisible())
        // Clears the landscape set on the location so later tests see the default.
        v.app.glModel.location.info!!.setLandscapeId(null)
    }

    @Test
    fun locationPickedDuringAPreviewShowsItsLandscapeAndEndsThePreview() {
        val c = AppStart.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1")))
        val f = AppStart.fragment(c)
        val eraser = shadowOf(c.get()).nextStartedActivityForResult.intent
        shadowOf(c.get()).receiveResult(eraser, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/Download/photo.yla")).putExtra("param_landscape_updated", true))
        c.pause().resume()
        AppStart.idle()
        assertTrue(f.win.view.landscapeContext.previewMode)
        f.onLocationSearchResult(LocationSearchResult(paris, false, true, false))
        AppStart.idle()
        // Picking a location during the preview must show the landscape the landscape manager
        // resolves for it and end preview mode.
        assertEquals(HostApp.getInstance().landscapeManager.resolveLandscapeIdForLocationId(paris), f.win.view.landscape.id)
        assertFalse(f.win.view.landscapeContext.previewMode)
    }

    @Test
    fun cancelledFilePermissionOpensNothing() {
        val c = AppStart.start(Intent(Intent.ACTION_VIEW, Uri.parse("file:///missing/photo.jpg")))
        // A file url with no storage permission first starts a permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c.get()).nextStartedActivityForResult.intent.action)
        // An empty grant array on request code 3 counts as a cancel: nothing further must be
        // started for a result.
        AppStart.fragment(c).onRequestPermissionsResult(3, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), IntArray(0))
        assertNull(shadowOf(c.get()).nextStartedActivityForResult)
    }

    @Test
    fun newLandscapesIntentShowsItsGuideOnTheLandscapeButtonUntilATapElsewhere() {
        val f = AppStart.fragment(AppStart.start(Intent("yo.activity.ACTION_NEW_LANDSCAPES")))
        val v = f.win.view
        val host = v.headerController.landscapeButtonController
        // The intent makes NewLandscapesGuide current, gives the landscape button a guide
        // controller and shows a single "New landscapes" tooltip.
        assertTrue(f.guideController.getCurrent() is app.guide.NewLandscapesGuide)
        assertNotNull(host.guideController)
        assertEquals("New landscapes", v.children.filterIsInstance<rs.lib.gl.ui.Tooltip>().single().getText())
        // One tap at stage point (300, 200) must clear the guide, the button's guide controller
        // and the tooltip.
        v.requireStage().tap(300f, 200f)
        assertNull(host.guideController)
        assertNull(f.guideController.getCurrent())
        assertTrue(v.children.none { it is rs.lib.gl.ui.Tooltip })
    }

    @Test
    fun startupErrorDialogOkClosesTheApp() {
        val host = HostApp.getInstance()
        // initError is set before start and cleared right after, so only this start sees it; the
        // error dialog's OK must finish the activity.
        host.initError = RuntimeException("NaN check failed")
        val c = AppStart.start()
        host.initError = null
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        // The same check with a failed resource; it is also cleared right after the start.
        Platform.failedResource = "ic_weather"
        val d = AppStart.start()
        Platform.failedResource = null
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertTrue(d.get().isFinishing)
    }

    @Test
    fun weatherReportPickStoresItAndThanksCancelStoresNothing() {
        val f = AppStart.fragment(AppStart.start())
        f.onActivityResult(19, 11, null)
        AppStart.idle()
        // The negative button must close the dialog without storing a report time.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppStart.idle()
        assertEquals(0L, WeatherReportPrefs.getLastReportTime())
        f.onActivityResult(19, 11, null)
        AppStart.idle()
        // Item 2 picks "rain", stores a report time and shows "Thank you!" on the stage screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        AppStart.idle()
        assertEquals("rain", WeatherManager.userWeather.weatherId)
        assertTrue(WeatherReportPrefs.getLastReportTime() > 0L)
        assertEquals("Thank you!", f.win.getStage().getScreen().getWeatherReportMessage())
    }

    @Test
    fun homeSearchMakesTheTypedIdTheNewHome() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        val manager = HostApp.getInstance().model.locationManager
        val home = manager.fixedHomeId
        f.openLocationSearch(true)
        AppStart.idle()
        val search = f.childFragmentManager.findFragmentById(yo.app.R.id.location_search_fragment)!!.requireView() as ViewGroup
        (search.getChildAt(0) as EditText).setText(" gn:1850147 ")
        // Child 0 of the search view is the text field and child 1 submits it; the typed id,
        // spaces and all, must become the home.
        search.getChildAt(1).performClick()
        AppStart.idle()
        c.pause().stop().destroy()
        // Started again later: the home is selected again.
        Prefs.setLastStopTime(1L)
        assertEquals("Tokyo", AppStart.fragment(AppStart.start()).win.glModel.location.info!!.formatTitle())
        // Restores the fixed home id the test replaced.
        manager.fixedHomeId = home
    }

    @Test
    fun undeterminedHomeSurvivesARotation() {
        val c = AppStart.start()
        val manager = HostApp.getInstance().model.locationManager
        val home = manager.fixedHomeId
        // With no fixed home and "#home" selected, the header must show the search prompt.
        manager.fixedHomeId = null
        manager.selectLocation("#home")
        manager.apply()
        AppStart.idle()
        assertEquals("Tap to search for a location", AppStart.fragment(c).win.view.headerController.locationButtonController.locationButton.title)
        // Recreating the activity in this state must still reach ready.
        c.recreate()
        AppStart.idle()
        assertTrue(AppStart.fragment(c).isAppReady())
        manager.fixedHomeId = home
    }

    @Test
    fun backReturnsToTheLocationShownBeforeTheFirstChoiceThenLeaves() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        // Two picks of the same location; one back returns to London, shown before the first pick,
        // without finishing.
        f.onLocationSearchResult(LocationSearchResult(paris, false, true, false))
        f.onLocationSearchResult(LocationSearchResult(paris, false, true, false))
        AppStart.idle()
        @Suppress("DEPRECATION") c.get().onBackPressed()
        AppStart.idle()
        assertEquals("London", f.win.glModel.location.info!!.formatTitle())
        assertFalse(c.get().isFinishing)
        // A second back has nothing to return to and finishes the activity.
        @Suppress("DEPRECATION") c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun freeUsersBackAfterThreeLaunchesEndsThroughTheExitAd() {
        val c = AppStart.start()
        YoModel.edition = Edition.FREE
        // A free edition with a launch count of 4, above three, sends back through the exit ad.
        PrefStore.setLong("launch_count", 4L)
        // Reached only by a back the main screen leaves to the system.
        var systemBack = false
        c.get().onBackPressedDispatcher.addCallback(object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { systemBack = true }
        })
        // The activity must finish without the press reaching the dispatcher callback.
        @Suppress("DEPRECATION") c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
        assertFalse(systemBack)
    }

    @Test
    fun settingsLocationGrantTurnsGeoLocationOn() {
        val c = AppStart.start()
        val f = AppStart.fragment(c)
        val manager = HostApp.getInstance().model.locationManager
        manager.isGeoLocationEnabled = false
        val cm = c.get().getSystemService(ConnectivityManager::class.java)!!
        val online = cm.getNetworkCapabilities(cm.activeNetwork)!!
        // Marks the active network as having internet before the location result is delivered.
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // Without location permission this result must leave geo-location off.
        f.onActivityResult(19, 8, null)
        AppStart.idle()
        assertFalse(manager.isGeoLocationEnabled)
        shadowOf(c.get().application).grantPermissions(*LocationPermissions.requiredPermissions())
        // With the required permissions granted, the same result must turn it on; it is set back
        // off afterwards.
        f.onActivityResult(19, 8, null)
        AppStart.idle()
        assertTrue(manager.isGeoLocationEnabled)
        manager.isGeoLocationEnabled = false
    }
}
