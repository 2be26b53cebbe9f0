package permission

import androidx.fragment.app.Fragment

/**
 * Runtime-permission requests of a fragment, by request code; the fragment forwards the
 * results to [onRequestPermissionsResult].
 */
class PermissionUiController(private val fragment: Fragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    /** The fragment this controller asks from. */
    fun getFragment(): Fragment = fragment

    @Suppress("DEPRECATION")
    fun request(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        fragment.requestPermissions(permissions, requestCode)
    }

    fun handles(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = callbacks.remove(requestCode) ?: return
        callback.onResult(grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
