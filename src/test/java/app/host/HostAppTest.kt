/*
 * Tests the process-wide HostApp singleton from a main screen started through AppStart. It covers
 * version bookkeeping and one-time migrations, foreground tracking, the screen, orientation and
 * night-mode signals, delayed widget refreshes after option saves, licence writes and
 * high-accuracy location holds. Each test begins and ends with endAppProcess, which nulls the
 * prefs PrefStore caches in a static field, so one test's prefs do not carry into the next within
 * the same JVM. Tests that read HostApp.getInstance() do so after AppStart.start(), and queued
 * main-looper work is run with AppStart.idle() or idleFor before asserting.
 */
package app.host

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.PowerManager
import android.view.SurfaceView
import app.AppStart
import app.main.endAppProcess
import device.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.Prefs
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.repository.Options
import yo.wallpaper.Wallpaper
import java.time.Duration

/** The process-wide host, from a started main screen. */
@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric has set
     * up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Clearing before each test as well as after means a test starts as a fresh process would,
     * whatever ran earlier in this JVM.
     */
    @Before
    fun freshProcess() = endAppProcess()

    @After
    fun end() = endAppProcess()

    @Test
    fun firstLaunchStoresTheInstallVersionAsTheLastOne() {
        // On a first launch no last version code is stored yet, so both the install version and
        // the last version must end up equal to the current package version code.
        AppStart.start()
        val versionCode = DeviceInfo.getVersionCode(app)
        assertEquals(versionCode, Prefs.getInstallVersionCode())
        // -1 is only the default for a missing key, so this fails if start() never wrote the key.
        assertEquals(versionCode, Prefs.getInt("last_version_code", -1))
    }

    @Test
    fun updateFromAnOldVersionRunsTheOneTimeMigrations() {
        // A stored last version of 450 against an installed version of 700 makes start() see an
        // update, so both migrations must run and the stored last version must move to 700.
        Prefs.setInt("last_version_code", 450)
        // Robolectric's mutable PackageInfo changes the version code the app reads for its own
        // package.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 700
        AppStart.start()
        assertEquals(700, Prefs.getInt("last_version_code", -1))
        assertTrue(Prefs.areDigestsDiscarded() && Prefs.areRegionsUpgraded())
    }

    @Test
    fun updateSeenFirstByTheWallpaperStillRunsTheMigrationsAtTheMainStart() {
        Prefs.setInt("last_version_code", 450)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 700
        // Android restarts the live wallpaper after the update, in a process of its own.
        val wallpaper = Robolectric.buildService(Wallpaper::class.java).create().get()
        // The engine is created and given a surface, so the wallpaper path sees the new version
        // before any main screen does.
        wallpaper.onCreateEngine().onCreate(SurfaceView(wallpaper).holder)
        // Runs whatever the wallpaper posted to the main looper before the process is ended.
        AppStart.idle()
        // Then a new process starts the main screen.
        endAppProcess()
        // Rerunning the application's onCreate after the prefs are dropped imitates a new process;
        // the migrations must still run at the main start even though the wallpaper saw the update
        // first.
        app.onCreate()
        AppStart.start()
        assertTrue(Prefs.areDigestsDiscarded() && Prefs.areRegionsUpgraded())
    }

    @Test
    fun appGoesToTheBackgroundWhenItsLastActivityStops() {
        // The started activity must make the lifecycle foreground; pause and stop send it to the
        // background and record a positive suspend time.
        val c = AppStart.start()
        val lifecycle = HostApp.getInstance().appLifecycle
        assertTrue(lifecycle.isForeground)
        c.pause().stop()
        assertFalse(lifecycle.isForeground)
        assertTrue(HostApp.getInstance().lastSuspendTime > 0)
        // start() alone, with no resume, is enough to bring the lifecycle back to the foreground.
        c.start()
        assertTrue(lifecycle.isForeground)
    }

    @Test
    fun screenSignalsFireOnlyOnARealChange() {
        AppStart.start()
        val host = HostApp.getInstance()
        val events = ArrayList<String>()
        host.screenOnSignal.add { events.add("on") }
        host.screenOffSignal.add { events.add("off") }
        val power = shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
        // The interactive state is changed before each pair of broadcasts; the second broadcast of
        // each pair finds the state unchanged and must add nothing.
        power.setIsInteractive(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        power.setIsInteractive(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Broadcast receivers run on the main looper, so the events are only seen after idling;
        // the list must hold exactly one off and one on.
        AppStart.idle()
        assertEquals(listOf("off", "on"), events)
    }

    @Test
    fun orientationAndNightModeChangesAreToldOnce() {
        AppStart.start()
        val host = HostApp.getInstance()
        val portrait = ArrayList<Boolean>()
        var nights = 0
        val listener = HostApp.OrientationListener { portrait.add(it) }
        host.addOrientationListener(listener)
        host.nightModeSignal.add { nights++ }
        // Copying the current configuration keeps every other field equal, so only orientation and
        // uiMode differ.
        val landscape = Configuration(app.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        }
        // Applying the same landscape configuration twice must tell the listener false once and
        // raise the night-mode signal once.
        host.onConfigurationChanged(landscape)
        host.onConfigurationChanged(landscape)
        host.removeOrientationListener(listener)
        // The only orientation listener was removed, so this portrait change reaches nobody;
        // uiMode is copied unchanged, so nights stays at 1.
        host.onConfigurationChanged(Configuration(landscape).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(listOf(false), portrait)
        assertEquals(1, nights)
    }

    @Test
    fun optionSavesRefreshWidgetsOnceTwentySecondsAfterTheLast() {
        AppStart.start()
        // Widget 7 is bound to a provider under this app's package, so a refresh has a widget to
        // update.
        val provider = AppWidgetProviderInfo().apply { provider = ComponentName(app, "yo.widget.Clock") }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.addBoundWidget(7, provider)
        val options = Options.write
        // Each call invalidates the shared write options and applies them, counting as one save.
        fun save() = options.apply { invalidate() }.apply()
        fun updates() = shadowOf(app).broadcastIntents.count { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        // Counting from the current total keeps update broadcasts sent during start-up out of the
        // result.
        val before = updates()
        save()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        save()
        // Now 30 s after the first save but only 15 s after the second, no update broadcast has
        // been sent, so each save restarts the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(before, updates())
        // 6 s more puts it 21 s after the last save, past twenty seconds, and exactly one update
        // broadcast must have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(before + 1, updates())
    }

    @Test
    fun licenceChangeIsWrittenToTheOptions() {
        AppStart.start()
        // A change dispatched with no payload must make the host write a "license" object into the
        // options JSON, holding the current edition name and confirmed false.
        YoModel.licenseManager.onChange.dispatch(null)
        val license = Options.read.getJson().getJSONObject("license")
        assertEquals(YoModel.edition.name, license.getString("edition"))
        assertFalse(license.getBoolean("confirmed"))
    }

    @Test
    fun windowHoldsHighAccuracyLocationOnlyWhileResumed() {
        val monitor = YoModel.locationManager.geoLocationMonitor
        // Windows of earlier tests in this JVM still hold theirs; a new process starts with none.
        while (monitor.isHighAccuracy) monitor.releaseHighAccuracy()
        // After the start the monitor must hold high accuracy, lose it on pause and hold it again
        // on resume; the loop above releases holds until the flag drops, however many remain.
        val c = AppStart.start()
        assertTrue(monitor.isHighAccuracy)
        c.pause()
        assertFalse(monitor.isHighAccuracy)
        c.resume()
        assertTrue(monitor.isHighAccuracy)
    }
}
