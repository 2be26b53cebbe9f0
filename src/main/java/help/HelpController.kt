/*
 * Shows a help dialog on the main fragment's activity and dispatches a "close" event through
 * onClose each time it is dismissed; dispose dismisses a dialog that is still open.
 */
package help

import android.app.AlertDialog
import app.main.MainFragment
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The help screen of the main screen; [onClose] fires when it is closed.
 */
class HelpController(private val fragment: MainFragment) {
    val onClose = Signal<Event>()
    private var dialog: AlertDialog? = null

    fun open() {
        dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle("Help")
            .setMessage("Swipe the landscape to change the time. Tap the location name to search for a location.")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // Cleared before dispatching, so a listener that reopens the help keeps its new
                // dialog.
                dialog = null
                onClose.dispatch(Event("close"))
            }
            .show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
