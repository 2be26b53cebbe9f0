package dialogs

import android.app.Activity
import android.app.AlertDialog

/**
 * Warns that both the free and the full edition are installed.
 */
object EditionConflictDialog {
    @JvmStatic
    fun create(activity: Activity): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("Two editions installed")
            .setMessage("Both the free and the full edition of the app are installed. You may uninstall the free one.")
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
