package app.main

import app.preload.YoWindow

/**
 * The landscape's interactive content of a window; ready to display once the GL side is ready.
 */
class GameController(private val window: YoWindow) {
    fun isReady(): Boolean = window.isGlReady && !window.isDisposed
}
