package app.main

import app.host.HostApp
import app.preload.YoWindow

/**
 * The locations the user went through on the main screen; back returns to the previous one.
 */
class BackStackController(private val window: YoWindow) {
    private val stack = ArrayList<String>()

    fun pushLocation(locationId: String) {
        if (stack.lastOrNull() == locationId) return
        stack.add(locationId)
    }

    /** The first choice also records the location shown before it. */
    fun onLocationSelected(locationId: String, isHome: Boolean) {
        if (stack.isEmpty()) HostApp.getInstance().model.locationManager.selectedId?.let { pushLocation(it) }
        if (isHome) stack.clear()
        pushLocation(locationId)
    }

    /** Selects the previous location; false when there is none. */
    fun onBackPressed(): Boolean {
        if (stack.size < 2) return false
        stack.removeAt(stack.size - 1)
        val locationId = stack.last()
        val locationManager = HostApp.getInstance().model.locationManager
        locationManager.selectLocation(locationId)
        locationManager.apply()
        window.reloadLandscape(false)
        return true
    }

    fun dispose() {
        stack.clear()
    }
}
