package device

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.PowerManager
import android.system.Os
import android.system.OsConstants
import appcontext.AppContext

/**
 * What kind of device the app runs on, read from the application's Configuration and
 * DisplayMetrics.
 */
class DeviceInfo {
    companion object {
        /** The device restricts background work and some header features. */
        @JvmField
        var isRestricted = false

        /** The simplified header is shown. */
        @JvmField
        var isSimplified = false

        val instance: Companion
            get() = this

        private val resources: Resources
            get() = AppContext.context?.resources ?: Resources.getSystem()

        private val configuration: Configuration
            get() = resources.configuration

        @JvmStatic
        fun isTv(): Boolean =
            configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

        /** A phone or a tablet, not a TV. */
        @JvmStatic
        fun isMobile(): Boolean = !isTv()

        @JvmStatic
        fun isPhone(): Boolean = !isTv() && configuration.smallestScreenWidthDp < 600

        @JvmStatic
        fun isTablet(): Boolean = !isTv() && configuration.smallestScreenWidthDp >= 600

        @JvmStatic
        fun isLargeScreen(): Boolean =
            configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

        /** Narrower than 360 dp in the current orientation. */
        @JvmStatic
        fun isNarrowScreen(): Boolean = configuration.screenWidthDp < 360

        /** Enough memory and cores (as the system counts them) for the costlier effects. */
        @JvmStatic
        fun isHighEnd(): Boolean {
            val am = AppContext.context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val lowRam = am?.isLowRamDevice ?: false
            return !lowRam && Os.sysconf(OsConstants._SC_NPROCESSORS_CONF) >= 4
        }

        /** Navigation by focus (D-pad) instead of touch. */
        @JvmStatic
        val isFocusMode: Boolean
            get() = configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH

        /** Screen width in pixels. */
        @JvmStatic
        fun screenWidth(): Int = resources.displayMetrics.widthPixels

        @JvmStatic
        fun isScreenOn(context: Context): Boolean {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            return pm?.isInteractive ?: true
        }

        /** Running inside a unit test (Robolectric) rather than on a device. */
        @JvmStatic
        fun isTestRun(): Boolean = "robolectric" == Build.FINGERPRINT

        /** The app's version code, or -1 when the package cannot be read. */
        @JvmStatic
        fun getVersionCode(context: Context): Int = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }
}
