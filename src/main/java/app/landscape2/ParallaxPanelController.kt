package app.landscape2

import app.preload.YoWindow

/**
 * The parallax settings panel of a window's landscape view, present from attach() to detach().
 */
class ParallaxPanelController(val window: YoWindow) {
    var isAttached = false
        private set

    fun attach() {
        isAttached = true
    }

    fun detach() {
        isAttached = false
    }
}
