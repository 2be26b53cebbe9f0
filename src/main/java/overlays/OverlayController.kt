package overlays

import app.preload.YoWindow

/**
 * Views laid over the window's landscape; released with the window.
 */
class OverlayController(private val window: YoWindow) {
    private val overlays = ArrayList<android.view.View>()

    fun add(view: android.view.View) {
        overlays.add(view)
        window.container.addView(view)
    }

    fun release() {
        for (view in overlays) window.container.removeView(view)
        overlays.clear()
    }
}
