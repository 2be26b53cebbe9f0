package setup

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/**
 * Screen set-up of the main activity: the landscape is drawn under a display cutout too.
 */
class ScreenSetup {
    fun setup(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            val attributes = activity.window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity.window.attributes = attributes
        }
    }
}
