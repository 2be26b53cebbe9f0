package controllers

import app.preload.YoWindow

/**
 * Loads the weather of the window's location.
 */
class WeatherLoader(private val window: YoWindow) {
    private var disposed = false

    fun load() {
        if (disposed || window.isDisposed) return
        window.loadWeatherData()
    }

    fun dispose() {
        disposed = true
    }
}
