/*
 * Starts TvActivity under Robolectric and checks its TvAppHost. start() sets up the activity,
 * drains the main looper and takes the host and its fragment. Tests then drive them with real
 * touch and key dispatch, system-UI flag changes and the permission-result callback. The host's
 * idleSignal is the probe for input: each event that reaches the fragment fires it once, and
 * dispose() stops this.
 */
package tvapp

import android.Manifest
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.host.HostApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import systemui.SystemUi
import app.AppStart
import yo.tv.TvActivity
import yo.tv.TvFragment

/** The TV screen starts from its activity; its host passes on its fragment's events, system-UI changes and permission requests. */
@RunWith(RobolectricTestRunner::class)
class TvAppHostTest {
    private lateinit var activity: TvActivity
    private lateinit var fragment: TvFragment
    private lateinit var host: TvAppHost

    /** Started as the TV launcher starts it. */
    private fun start() {
        activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        AppStart.idle()
        host = activity.host
        // The cast fails if the host holds any fragment other than the TV one.
        fragment = host.fragment as TvFragment
    }

    @Test
    fun tvStartShowsTheWindowWithTheHomeLandscape() {
        start()
        assertTrue(host.isGlReady)
        val expected = HostApp.getInstance().landscapeManager.resolveLandscapeIdForLocationId("#home")
        // engine is non-null once GL is ready, and shows the same landscape the manager resolves
        // for home.
        assertEquals(expected, host.engine!!.stageController().gl().currentLandscapeInfo.id)
    }

    /** A finger on the screen, through the activity's views. */
    private fun touch() {
        // A down event at (1,1) with zero times is enough to pass through the activity's views to
        // the fragment.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    @Test
    fun fragmentEventsSignalIdleUntilDisposed() {
        start()
        var idle = 0
        host.idleSignal.add { idle++ }
        touch()
        assertEquals(1, idle)
        // After dispose a second touch leaves the count at 1, so the host no longer forwards
        // fragment events.
        host.dispose()
        touch()
        assertEquals(1, idle)
    }

    @Test
    fun keysAfterARecreateReachTheLiveFragment() {
        // recreate() destroys and rebuilds the activity, so the key must reach the rebuilt host's
        // fragment rather than the destroyed one.
        val c = Robolectric.buildActivity(TvActivity::class.java).setup().recreate()
        AppStart.idle()
        var idle = 0
        c.get().host.idleSignal.add { idle++ }
        c.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(1, idle)
    }

    @Suppress("DEPRECATION")
    @Test
    fun uiFlagsChangeRereadsTheSystemBars() {
        start()
        // The flag is set on the decor view first, because the host rereads the bars from the
        // window rather than trusting the value passed in.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        host.onUiFlagsChanged(View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertTrue(SystemUi.isFullScreen)
    }

    @Test
    fun locationPermissionRequestDeliversTheResult() {
        start()
        var result: IntArray? = null
        host.requestPermission { result = it }
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Every requested permission is granted, and the host must pass the same array on to the
        // callback unchanged.
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        assertArrayEquals(granted, result)
    }
}
