package app.controller

import app.preload.YoWindow

/**
 * The debug panel of a window's landscape view, present from attach() to detach().
 */
class DebugPanelController(val window: YoWindow) {
    var isAttached = false
        private set

    fun attach() {
        isAttached = true
    }

    fun detach() {
        isAttached = false
    }
}
