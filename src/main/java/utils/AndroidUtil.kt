/*
 * Android helpers for package lookup, the location settings intent and keyboard detection.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.provider.Settings

object AndroidUtil {
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that case
            // maps to false; reaching the next line means the package exists.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Opens the system's location settings. */
    @JvmStatic
    fun createLocationSettingsIntent(activity: Activity): Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    /** A hardware keyboard is attached. */
    @JvmStatic
    fun hasKeyboard(): Boolean = Resources.getSystem().configuration.keyboard != Configuration.KEYBOARD_NOKEYS
}
