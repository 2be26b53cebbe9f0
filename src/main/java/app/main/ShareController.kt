/*
 * share sends a plain-text chooser whose link carries the app's package name and the selected
 * location id. getUriAsync turns a file path into a content Uri through the FileProvider authority
 * from PlatformConfig.
 */
package app.main

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.host.HostApp
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import platform.PlatformConfig
import java.io.File

/**
 * Shares the app and the selected location with other apps.
 */
class ShareController(private val fragment: MainFragment) {
    private var disposed = false

    fun share() {
        // After dispose, share does nothing.
        if (disposed) return
        val locationId = HostApp.getInstance().model.locationManager.selectedId
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + fragment.requireContext().packageName + "&location=" + locationId)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    fun dispose() {
        disposed = true
    }

    companion object {
        /** A content Uri for the file at [path] that other apps may read. */
        @JvmStatic
        fun getUriAsync(path: String): Task<Uri> {
            val context = HostApp.getInstance().context
            // The Uri is computed on the calling thread, and the returned Task is already
            // complete.
            return Tasks.forResult(FileProvider.getUriForFile(context, PlatformConfig.fileProviderAuthority, File(path)))
        }
    }
}
