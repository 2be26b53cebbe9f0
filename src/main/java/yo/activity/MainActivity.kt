/*
 * Adds one MainFragment under a fixed tag and passes it the activity callbacks. Each call looks
 * the fragment up by tag, so a recreated activity reaches the restored fragment. The activity
 * keeps its own paused flag and an alarm mode that shows the window over the lock screen. User
 * interactions and configuration changes are sent out on two signals.
 */
package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.main.ConfigurationChangeEvent
import app.main.MainActivityEvent
import app.main.MainFragment
import rs.lib.mp.event.Signal

/**
 * The launcher activity: hosts [MainFragment] and forwards to it what a fragment does not get
 * by itself (new intents, back presses, post-resume, window focus).
 */
class MainActivity : FragmentActivity() {
    /** Any user interaction with the activity. */
    val activitySignal = Signal<MainActivityEvent>()
    val configChangedSignal = Signal<ConfigurationChangeEvent>()

    private var paused = true
    private var alarmMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, because after a recreation the fragment
        // manager restores it and adding another would put two under the same tag. commitNow
        // attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MainFragment(), FRAGMENT_TAG)
                .commitNow()
        }
    }

    private val mainFragment: MainFragment?
        get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as MainFragment?

    fun isPaused(): Boolean = paused

    fun isAlarmMode(): Boolean = alarmMode

    /** Shows the activity over the lock screen and turns the screen on, for a ringing alarm. */
    @Suppress("DEPRECATION")
    fun enterAlarmMode() {
        alarmMode = true
        // API 27 and later use the activity methods; older releases use the matching window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // Keeps the screen on while the alarm is shown, on every API level.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Undoes each step of enterAlarmMode.
     */
    @Suppress("DEPRECATION")
    fun exitAlarmMode() {
        alarmMode = false
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(false)
            setTurnScreenOn(false)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        // The flag is cleared before super.onResume and set before super.onPause, so isPaused
        // already gives the new state during those calls.
        paused = false
        super.onResume()
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        mainFragment?.onPostResume()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent)
        mainFragment?.onNewIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = mainFragment
        // A true result means the fragment handled the press; otherwise, or with no fragment, the
        // default back handling runs.
        if (fragment != null && fragment.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mainFragment?.onWindowFocusChanged(hasFocus)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        activitySignal.dispatch(MainActivityEvent())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configChangedSignal.dispatch(ConfigurationChangeEvent(newConfig))
    }

    companion object {
        private const val FRAGMENT_TAG = "main"
    }
}
