package controllers

import app.host.HostApp
import app.preload.YoWindow
import rs.lib.mp.event.EventListener

/**
 * Returns the window to the home location when it asks for it (its reset-to-home timer).
 */
class HomeController(private val window: YoWindow) {
    private val homeListener = EventListener<Any?> { goHome() }

    init {
        window.homeSignal.add(homeListener)
    }

    private fun goHome() {
        if (window.isDisposed) return
        val locationManager = HostApp.getInstance().model.locationManager
        if (locationManager.selectedId == "#home") return
        locationManager.selectLocation("#home")
        locationManager.apply()
        window.reloadLandscape(false)
    }

    fun dispose() {
        window.homeSignal.remove(homeListener)
    }
}
