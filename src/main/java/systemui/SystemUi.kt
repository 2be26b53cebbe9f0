package systemui

import android.app.Activity
import android.view.View

/**
 * The state of the system bars of the current activity.
 */
object SystemUi {
    @JvmStatic
    var isFullScreen = false
        private set

    @JvmStatic
    var isNavigationHidden = false
        private set

    /**
     * Reads the bars' visibility flags from the activity's window.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun update(activity: Activity) {
        val flags = activity.window.decorView.systemUiVisibility
        isFullScreen = flags and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
        isNavigationHidden = flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
    }
}
