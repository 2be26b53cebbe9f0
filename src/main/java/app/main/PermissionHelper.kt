package app.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * App-update helper: the in-app update flow is not available in this build, so [start] reports
 * that at once and callers fall back to the store page ([openFallback]).
 */
class PermissionHelper(private val fragment: MainFragment) {
    private var disposed = false

    fun start(type: Int, callback: (Any?) -> Unit) {
        if (disposed) return
        callback(UnsupportedOperationException("in-app update is not available"))
    }

    fun onActivityResult(resultCode: Int) {
    }

    fun onResume() {
    }

    fun dispose() {
        disposed = true
    }

    companion object {
        /** Opens the app's store page. */
        @JvmStatic
        fun openFallback(fragment: Fragment) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragment.requireContext().packageName))
            try {
                fragment.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + fragment.requireContext().packageName)))
            }
        }
    }
}
