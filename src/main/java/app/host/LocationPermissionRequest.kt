/*
 * Asks for location access in two steps: a dialog with the set message, then the system request
 * through the controller under the given request code. OK moves on to ask(); Cancel, a cancelled
 * dialog, cancel() and the permission result all end in finish(), which dispatches onFinish at
 * most once. Call setMessage() before start(), or the dialog has no text.
 */
package app.host

import android.app.AlertDialog
import locationpermissions.LocationPermissions
import permission.PermissionCallback
import permission.PermissionUiController
import rs.lib.mp.event.Signal

/**
 * Explains why location access is needed, then asks for it. [onFinish] fires once, when the
 * user has answered (or the request was cancelled).
 */
class LocationPermissionRequest(private val controller: PermissionUiController, private val requestCode: Int) {
    val onFinish = Signal<Any>()
    private var message: String? = null
    private var dialog: AlertDialog? = null
    private var finished = false

    /** True once location access was granted. */
    var isGranted = false
        private set

    fun setMessage(message: String) {
        this.message = message
    }

    fun start() {
        val activity = controller.getFragment().requireActivity()
        dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> ask() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun ask() {
        // The button press has already closed the dialog, so a later cancel() has nothing to
        // dismiss.
        dialog = null
        controller.request(requestCode, LocationPermissions.requiredPermissions(), PermissionCallback { grantResults ->
            isGranted = LocationPermissions.isGranted(grantResults)
            finish()
        })
    }

    fun cancel() {
        dialog?.dismiss()
        dialog = null
        finish()
    }

    private fun finish() {
        if (finished) return
        finished = true
        onFinish.dispatch(null)
    }
}
