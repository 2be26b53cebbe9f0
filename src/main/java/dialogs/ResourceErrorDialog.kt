package dialogs

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells that the app cannot start because a part of it (a resource or library) is missing;
 * closing it closes the activity.
 */
object ResourceErrorDialog {
    @JvmStatic
    fun create(activity: Activity, resourceName: String): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("The app cannot start")
            .setMessage("A part of the app is missing: $resourceName. Please reinstall the app.")
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }
            .setCancelable(false)
            .create()
    }
}
