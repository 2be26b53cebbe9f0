/*
 * Decides whether a landscape may be written to shared storage. On API 29 and later, or when write
 * access is already granted, it reports OK at once. Otherwise it asks the host MainFragment to
 * request the file permission and reports that request's result.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.main.MainFragment
import rs.lib.mp.event.Signal
import ui.ActivityResultController

/**
 * Makes sure the app may write its landscapes to shared storage: before scoped storage, the
 * write permission is asked for. [onFinish] tells the outcome once.
 */
class StoragePermissionController(private val fragment: Fragment, private val resultController: ActivityResultController) {
    enum class Result { OK, DENIED }

    enum class Reason { SAVE_LANDSCAPE }

    val onFinish = Signal<Result>()
    private var reason: Reason? = null

    @Suppress("DEPRECATION")
    fun request(reason: Reason) {
        this.reason = reason
        val context = fragment.requireContext()
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // This dispatch runs synchronously inside request, so onFinish listeners must be
            // attached before request is called.
            onFinish.dispatch(Result.OK)
            return
        }
        (fragment as MainFragment).requestFilePermission(PermissionCallback { grantResults ->
            val ok = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            // An empty result array, as when the request is interrupted, counts as DENIED; only
            // the first entry is checked.
            onFinish.dispatch(if (ok) Result.OK else Result.DENIED)
        })
    }
}
