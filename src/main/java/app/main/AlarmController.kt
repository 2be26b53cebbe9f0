package app.main

import android.content.Intent
import alarm.AlarmInstance
import app.header.SnoozePrompt
import platform.Platform
import rs.lib.mp.event.EventListener

/**
 * Shows a ringing alarm on the main screen in the landscape view's alarm prompt; Dismiss, or back,
 * leaves the activity's alarm mode.
 */
class AlarmController(private val fragment: MainFragment) {
    /** The prompt on show, or null. */
    private var prompt: SnoozePrompt? = null

    /** The prompt closed: Dismiss (selection 2) leaves alarm mode. */
    private val closeListener = EventListener<Any?> {
        val p = prompt ?: return@EventListener
        prompt = null
        if (p.selection == 2) leaveAlarmMode()
    }

    fun onAlarmStarted(alarm: AlarmInstance) {
        show()
    }

    /** An alarm-trigger intent: shows the alarm. */
    fun handleIntent(intent: Intent) {
        show()
    }

    /**
     * The prompt is on the landscape view, which the window builds once GL is ready; as the
     * replayed activity result does, the alarm waits behind markGlReady on the GL thread.
     */
    private fun show() {
        val main = Platform.getInstance().getMainThread()
        fragment.win.glThreadController.postFunction { main.post { showPrompt() } }
    }

    private fun showPrompt() {
        if (prompt != null || fragment.isDisposed()) return
        val p = fragment.win.engine!!.getLandscapeView().alarmPromptController
        p.selection = -1
        prompt = p
        p.onClose.addOnce(closeListener)
        p.show()
    }

    private fun leaveAlarmMode() {
        val activity = fragment.getHostActivity()
        if (activity.isAlarmMode()) activity.exitAlarmMode()
    }

    fun onPause() {
    }

    /** A stopped screen no longer shows the alarm; it keeps ringing in the alarm clock. */
    fun onStop() {
        prompt?.reset()
    }

    fun onBackPressed(): Boolean {
        val p = prompt ?: return false
        p.reset()
        leaveAlarmMode()
        return true
    }

    fun dispose() {
        prompt?.reset()
    }
}
