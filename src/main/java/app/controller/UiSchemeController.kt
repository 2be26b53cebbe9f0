package app.controller

import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.DisplayObject

/**
 * Keeps the UI colour scheme of a stage's UI manager for the landscape view shown on it, from
 * attach() to detach().
 */
class UiSchemeController(val uiManager: UiManager, val landscapeView: DisplayObject) {
    var isAttached = false
        private set

    fun attach() {
        isAttached = true
    }

    fun detach() {
        isAttached = false
    }
}
