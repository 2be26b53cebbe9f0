package app.eventbox

import app.preload.YoWindow

/**
 * Event box of the landscape view for a window; dispose() lets go of the window.
 */
class EventBox(window: YoWindow) {
    var window: YoWindow? = window
        private set

    fun dispose() {
        window = null
    }
}
