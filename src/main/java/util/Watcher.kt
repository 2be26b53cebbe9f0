package util

import android.os.Handler
import android.os.Looper

/**
 * Runs a check every 5 s from start() until stop() or cancel(), on the thread that made
 * the watcher (the main thread if that thread has no looper). While suspended the check is
 * skipped.
 */
class Watcher(private val check: () -> Unit) {
    var name: String? = null
    private val interval = 5000L
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var running = false
    private var suspended = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            if (!suspended) check()
            if (running) handler.postDelayed(this, interval)
        }
    }

    fun isRunning(): Boolean = running

    fun start() {
        if (running) return
        running = true
        handler.postDelayed(tick, interval)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun cancel() {
        stop()
    }

    fun setSuspended(value: Boolean) {
        suspended = value
    }

    fun dispose() {
        stop()
    }
}
