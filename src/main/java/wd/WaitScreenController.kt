package wd

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Stage
import text.FontStyle

/**
 * The wait screen shown on the GL stage while the app launches: the location being loaded and
 * its weather, once known.
 */
class WaitScreenController(val stage: Stage) {
    var name: String? = null
    private val view = WaitScreenView()
    val content = Content()
    var isStarted = false
        private set

    fun getView(): WaitScreenView = view

    fun start() {
        isStarted = true
    }

    /** What the wait screen shows. */
    class State {
        private var locationId: String? = null

        fun getLocationId(): String? = locationId

        fun setLocationId(value: String) {
            locationId = value
        }
    }

    /** The wait screen's display object: a box with its font styles and state. */
    class WaitScreenView : Container() {
        private var fontStyle: FontStyle? = null
        private var smallFontStyle: FontStyle? = null
        private var temperatureFontStyle: FontStyle? = null
        private var state = State()

        fun getFontStyle(): FontStyle? = fontStyle

        fun getSmallFontStyle(): FontStyle? = smallFontStyle

        fun getTemperatureFontStyle(): FontStyle? = temperatureFontStyle

        fun setFontStyle(value: FontStyle?) {
            fontStyle = value
        }

        fun setSmallFontStyle(value: FontStyle?) {
            smallFontStyle = value
        }

        fun setTemperatureFontStyle(value: FontStyle?) {
            temperatureFontStyle = value
        }

        fun getState(): State = state

        fun setState(value: State) {
            state = value
        }
    }

    /** The wait screen's parts that follow the launch. */
    inner class Content {
        /** Loads the weather of the location the wait screen shows. */
        val weatherLoader: WeatherLoader? = WeatherLoader()
    }

    class WeatherLoader {
        private var locationId: String? = null

        fun getLocationId(): String? = locationId

        fun setLocationId(value: String) {
            locationId = value
        }
    }
}
