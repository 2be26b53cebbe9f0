package controllers

import app.preload.YoWindow

/**
 * Transitions between landscapes of a window: at most one runs at a time.
 */
class TransitionManager(private val window: YoWindow) {
    var isRunning = false
        private set

    fun begin() {
        isRunning = true
    }

    fun end() {
        isRunning = false
    }

    fun dispose() {
        isRunning = false
    }
}
