package app.guide

import app.main.MainFragment

/**
 * Shows the main screen's guides (slides, pages, scripts), one at a time.
 */
class GuideController(private val fragment: MainFragment) {
    private var current: Any? = null
    private var pending: Any? = null
    private var started = false
    private var disposed = false

    /** The guide on screen, or null. */
    fun getCurrent(): Any? = current

    /** Shows [guide] now, or once the controller has started. */
    fun show(guide: Any) {
        if (disposed) return
        if (!started) {
            pending = guide
            return
        }
        current = guide
    }

    fun showPage(page: Any) = show(page)

    fun runScript(script: Any) = show(script)

    /** The current guide was closed. */
    fun close() {
        current = null
    }

    fun start() {
        started = true
        val guide = pending ?: return
        pending = null
        show(guide)
    }

    fun dispose() {
        disposed = true
        current = null
        pending = null
    }
}
