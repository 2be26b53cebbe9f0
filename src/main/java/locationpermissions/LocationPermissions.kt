/*
 * Builds the location permission list for a request, reads the request's grant results back, and
 * checks the current grant state. On API 31 and up either fine or coarse location counts as
 * access, and below that only fine location does.
 */
package locationpermissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import appcontext.AppContext

import permission.PermissionUtils

object LocationPermissions {
    @JvmStatic
    fun requiredPermissions(): Array<String> {
        val result = ArrayList<String>()
        result.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // At API 31 and up coarse location is second in the array, which is the index isGranted
        // reads as the alternative.
        if (Build.VERSION.SDK_INT >= 31) {
            result.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        val api = Build.VERSION.SDK_INT
        if (api == 29) {
            result.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        return result.toTypedArray()
    }

    @JvmStatic
    fun isGranted(grantResults: IntArray?): Boolean {
        if (grantResults == null) return false
        val api = Build.VERSION.SDK_INT
        // An empty result array means the request was cancelled
        return if (api >= 31) {
            // Index 0 is fine and index 1 is coarse, matching the order in requiredPermissions, so
            // a granted coarse result alone returns true.
            grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED || grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED
        } else {
            grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun hasLocationAccess(): Boolean {
        val context = AppContext.getContext()
        if (Build.VERSION.SDK_INT < 23) {
            return true
        }
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        return PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
