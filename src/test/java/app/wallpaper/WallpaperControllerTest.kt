/*
 * Drives the live wallpaper service under Robolectric and checks what its controller does with the
 * shared app models. start() builds the service, takes its engine, creates that engine on a
 * detached SurfaceView holder and drains the main looper; each test then changes the engine or the
 * app state and checks the stage, scene and render state. Settings reach the controller only when
 * a PrefStore write is followed by applySettings. The scene's animation sleep depth is the main
 * probe. It is 1 right after start while the engine is not visible, it rises by one for each pause
 * or for animation off, and it drops when these are undone.
 */
package app.wallpaper

import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.SurfaceView
import app.host.HostApp
import app.host.WidgetMomentChangeEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PrefStore
import rs.lib.mp.time.Moment
import app.AppStart
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.repository.Options
import yo.wallpaper.Wallpaper

/** The live wallpaper's controller, run by its engine as Android starts the wallpaper. */
@RunWith(RobolectricTestRunner::class)
class WallpaperControllerTest {
    private lateinit var engine: Wallpaper.WallpaperEngine

    /** The app has found its home location; then Android starts the live wallpaper. */
    private fun start() {
        AppStart.start()
        // Prefs are cached for the whole JVM; each test starts from the default settings.
        PrefStore.setBoolean("wallpaper_animated", true)
        // A null landscape id means no override, so the wallpaper follows its location's landscape
        // until a test sets one.
        PrefStore.setString("wallpaper_landscape_id", null)
        // Robolectric's service controller runs onCreate; the engine then gets the holder of a
        // plain SurfaceView, since no real wallpaper surface exists here.
        val service = Robolectric.buildService(Wallpaper::class.java).create().get()
        engine = service.onCreateEngine() as Wallpaper.WallpaperEngine
        engine.onCreate(SurfaceView(service).holder)
        // Lets the controller's startup work posted to the main looper finish before any test
        // asserts on the stage.
        AppStart.idle()
    }

    /**
     * Read again on each access, so it reflects the scene after the latest idle().
     */
    private val sleepDepth get() = engine.stage().scene().animationController().sleepDepth

    /**
     * Writing the pref alone changes nothing the controller sees. Invalidating and reapplying
     * Options.read publishes the change, and idle() runs the listener work it posts.
     */
    private fun applySettings(animated: Boolean) {
        PrefStore.setBoolean("wallpaper_animated", animated)
        Options.read.invalidate()
        Options.read.apply()
        AppStart.idle()
    }

    @Test
    fun startSubscribesAndShowsTheHomeLandscape() {
        // Android finds the wallpaper by its declared intent filter and meta-data.
        val context = RuntimeEnvironment.getApplication()
        // GET_META_DATA is needed so WallpaperInfo can read the declared meta-data. single() fails
        // if no service, or more than one, answers the wallpaper intent.
        val found = context.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
        assertEquals(Wallpaper::class.java.name, WallpaperInfo(context, found.single()).serviceName)
        start()
        val app = HostApp.getInstance()
        assertTrue(engine.stage().stageController().isStarted)
        // assertSame, not equality: the engine must hold the app's own home moment, so later
        // changes to that moment reach the wallpaper.
        assertSame(engine.model().momentModel().moment, app.momentCollection.getMoment("#home"))
        assertEquals("#home", engine.model().location().id)
        // Resolved by the same landscape manager the controller uses, so the check holds whatever
        // the home landscape is.
        val expected = app.landscapeManager.resolveLandscapeIdForLocationId("#home")
        assertEquals(expected, engine.stage().scene().landscapeView().landscapeInfo()!!.id)
        // Not visible counts as paused: no rendering scale, and the scene sleeps.
        assertEquals(0f, engine.renderScaleController().scale)
        assertEquals(1, sleepDepth)
    }

    @Test
    fun animationSettingSwitchesSleepAndRenderMode() {
        start()
        applySettings(false)
        // Animation off adds a second sleep request on top of the one from being invisible, and
        // the GL view then redraws only on demand.
        assertEquals(2, sleepDepth)
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, engine.glSurfaceView().renderMode)
        applySettings(true)
        assertEquals(1, sleepDepth)
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, engine.glSurfaceView().renderMode)
    }

    @Test
    fun landscapeOfTheSettingsOverridesTheLocations() {
        start()
        // Picks a native id different from home's, so the next assertion cannot pass by the
        // default landscape alone.
        val chosen = NativeLandscapeIds.IDS.first { it != HostApp.getInstance().landscapeManager.resolveLandscapeIdForLocationId("#home") }
        PrefStore.setString("wallpaper_landscape_id", chosen)
        applySettings(true)
        assertEquals(chosen, engine.stage().scene().landscapeView().landscapeInfo()!!.id)
    }

    @Test
    fun pauseAndResumeRequestAndReleaseSleep() {
        start()
        engine.onVisibilityChanged(false)
        AppStart.idle()
        assertEquals(2, sleepDepth)
        engine.onVisibilityChanged(true)
        AppStart.idle()
        assertEquals(1, sleepDepth)
    }

    @Test
    fun curtainHideAndShowKeepsOneSubscription() {
        start()
        val curtain = engine.stage().stageController().curtain()
        curtain.setOn(true)
        curtain.setOn(false)
        AppStart.idle()
        val surface = engine.glSurfaceView() as yo.wallpaper.SurfaceView
        // Counts render requests around one dispatch. Exactly one more request shows a single
        // subscription survived the curtain's hide and show; a duplicate would add two.
        val renders = surface.renderRequests
        engine.stage().stageController().onRenderRequest.dispatch(null)
        assertEquals(renders + 1, surface.renderRequests)
        // Becoming visible after the curtain cycle takes the depth from 1 to 0, so the cycle left
        // no extra sleep request behind.
        engine.onVisibilityChanged(true)
        AppStart.idle()
        assertEquals(0, sleepDepth)
    }

    @Test
    fun widgetMomentIsApplied() {
        start()
        val moment = Moment()
        // 86,400,000 ms is one day, so this is a local time three days after the epoch, far from
        // the current moment and easy to tell apart.
        moment.setLocalTime(86_400_000L * 3)
        HostApp.getInstance().momentCollection.onWidgetMomentChange.dispatch(
            WidgetMomentChangeEvent(moment, engine.model().location().resolvedId))
        AppStart.idle()
        assertEquals(moment.localTime, engine.model().momentModel().moment.localTime)
    }

    @Test
    fun widgetMomentOfAnotherLocationSelectsIt() {
        start()
        // A widget shows a location whose info the app already holds.
        LocationInfoDownloadTask(ServerLocationInfoRequest("2988507")).start()
        HostApp.getInstance().momentCollection.onWidgetMomentChange.dispatch(
            WidgetMomentChangeEvent(Moment(), "2988507"))
        AppStart.idle()
        assertEquals("2988507", engine.model().location().id)
        // A new landscape for that location is shown, not the home location's.
        val paris = LocationInfoCollection.get("2988507")!!
        // Setting the landscape on that location's info and applying it publishes the change; the
        // wallpaper must follow it because it now shows this location.
        paris.setLandscapeId("com.yowindow.lake")
        paris.apply()
        AppStart.idle()
        assertEquals("com.yowindow.lake", engine.stage().scene().landscapeView().landscapeInfo()!!.id)
    }

    @Test
    fun disposedControllerNoLongerFollowsSettings() {
        start()
        // After onDestroy, turning animation off leaves the depth at its start value of 1, where a
        // live controller would go to 2.
        engine.onDestroy()
        applySettings(false)
        assertEquals(1, sleepDepth)
    }
}
