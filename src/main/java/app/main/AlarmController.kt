package app.main

import android.app.AlertDialog
import android.content.Intent
import alarm.AlarmInstance

/**
 * Shows a ringing alarm on the main screen; dismissing it leaves the activity's alarm mode.
 */
class AlarmController(private val fragment: MainFragment) {
    private var dialog: AlertDialog? = null

    fun onAlarmStarted(alarm: AlarmInstance) {
        show(alarm.label)
    }

    /** An alarm-trigger intent: shows the alarm it names. */
    fun handleIntent(intent: Intent) {
        show(intent.getStringExtra("label"))
    }

    private fun show(label: String?) {
        dialog?.dismiss()
        val d = AlertDialog.Builder(fragment.requireActivity())
            .setTitle("Alarm")
            .setMessage(label ?: "")
            .setPositiveButton("Dismiss") { _, _ -> dismiss() }
            .setCancelable(false)
            .create()
        dialog = d
        d.show()
    }

    private fun dismiss() {
        dialog?.dismiss()
        dialog = null
        val activity = fragment.getHostActivity()
        if (activity.isAlarmMode()) activity.exitAlarmMode()
    }

    fun onPause() {
    }

    /** A stopped screen no longer shows the alarm; it keeps ringing in the alarm clock. */
    fun onStop() {
        dialog?.dismiss()
        dialog = null
    }

    fun onBackPressed(): Boolean {
        if (dialog == null) return false
        dismiss()
        return true
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
