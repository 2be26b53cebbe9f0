package app.main

import android.app.AlertDialog
import app.preload.YoWindow

/**
 * The "Debug" entry of the overflow menu: a dialog with the window's location and a weather
 * reload.
 */
class DebugMenuController(private val win: YoWindow) {
    private var dialog: AlertDialog? = null

    fun show() {
        val items = arrayOf("Location: " + (win.currentLocationId ?: "-"), "Reload weather")
        dialog = AlertDialog.Builder(win.getActivity())
            .setTitle("Debug")
            .setItems(items) { d, which ->
                d.dismiss()
                if (which == 1) win.loadWeatherData()
            }
            .create()
            .also { it.show() }
    }
}
