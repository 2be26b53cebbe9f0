package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Activity results of a fragment: listeners by request code ([startForResult]), or one-shot
 * [onResult] listeners for [start]. The fragment passes each result to [handle].
 */
class ActivityResultController {
    /** The result of the last activity opened with [start]. */
    val onResult = Signal<Result>()
    private val listeners = HashMap<Int, EventListener<Result?>>()

    class Result(val resultCode: Int, val intent: Intent?, val args: Array<Any>) {
        val isOk: Boolean
            get() = resultCode == Activity.RESULT_OK
    }

    fun addListener(requestCode: Int, listener: EventListener<Result?>) {
        listeners[requestCode] = listener
    }

    @Suppress("DEPRECATION")
    fun start(fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, START_REQUEST_CODE)
    }

    @Suppress("DEPRECATION")
    fun startForResult(requestCode: Int, fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, requestCode)
    }

    /** Returns true when the result belonged to this controller. */
    fun handle(requestCode: Int, resultCode: Int, intent: Intent?, args: Array<Any>): Boolean {
        val result = Result(resultCode, intent, args)
        if (requestCode == START_REQUEST_CODE) {
            onResult.dispatch(result)
            return true
        }
        val listener = listeners[requestCode] ?: return false
        listener.onEvent(result)
        return true
    }

    fun dispose() {
        listeners.clear()
        onResult.removeAll()
    }

    companion object {
        const val START_REQUEST_CODE = 1000
    }
}
