/*
 * Copies the content behind a Uri into the app's "landscapes" files folder and finishes with the
 * copy's file Uri in resultUri. If opening or copying fails, the task ends with an error and
 * resultUri stays null.
 */
package landscape.importing

import android.net.Uri
import app.host.HostApp
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import java.io.File

/**
 * Copies a landscape file from another app's Uri into the app's landscape folder;
 * [resultUri] is the copy.
 */
class LandscapeImportTask(private val uri: Uri) : Task() {
    var resultUri: Uri? = null
        private set

    init {
        name = "LandscapeImportTask"
    }

    override fun doStart() {
        val context = HostApp.getInstance().context
        val dir = File(context.filesDir, "landscapes")
        dir.mkdirs()
        // Only the text after the last slash names the copy, e.g. "a/b/x.yla" gives "x.yla"; a
        // file already there under that name is overwritten.
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "imported.yla"
        val target = File(dir, name)
        try {
            val input = context.contentResolver.openInputStream(uri)
            if (input == null) {
                errorFinish(RsError("error", "cannot open $uri"))
                return
            }
            input.use { i -> target.outputStream().use { o -> i.copyTo(o) } }
        } catch (e: Exception) {
            errorFinish(RsError("error", e.message ?: "import failed"))
            return
        }
        resultUri = Uri.fromFile(target)
        done()
    }
}
