package yo.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import locationpermissions.LocationPermissions
import permission.PermissionCallback
import rs.lib.mp.event.Signal

/**
 * The TV screen's fragment. Every key press and touch on its view is dispatched on
 * [eventSignal], so the host can tell the user is active. It runs the runtime-permission requests
 * of the TV host.
 */
open class TvFragment : Fragment() {
    val eventSignal = Signal<Any?>()
    private var pendingCallback: PermissionCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        view.isFocusable = true
        view.setOnKeyListener { _, _, event ->
            eventSignal.dispatch(event)
            false
        }
        view.setOnTouchListener { _, event ->
            eventSignal.dispatch(event)
            false
        }
        return view
    }

    /**
     * Asks for [permissions]; [callback] gets the grant results. A new request replaces a pending
     * one.
     */
    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        pendingCallback = callback
        @Suppress("DEPRECATION")
        requestPermissions(permissions, REQUEST_CODE)
    }

    /**
     * Asks for location access; [callback] gets the grant results.
     */
    fun handlePermissionCallback(callback: PermissionCallback) {
        requestPermissions(LocationPermissions.requiredPermissions(), callback)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val callback = pendingCallback ?: return
        pendingCallback = null
        callback.onResult(grantResults)
    }

    private companion object {
        const val REQUEST_CODE = 7
    }
}
