package panels

import app.preload.YoWindow

/**
 * The slide-in panels of a window; one is open at a time.
 */
class PanelController(private val window: YoWindow) {
    var openPanel: String? = null
        private set

    fun open(name: String) {
        openPanel = name
    }

    fun close() {
        openPanel = null
    }
}
