package app.main

import yo.lib.mp.gl.landscape.core.LandscapeContext
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Container
import stage.StageView

/**
 * The main screen on the GL stage, as the fragment sees it: the side drawer, the top bar with
 * its settings button, the bottom bar with its swipe area, and the weather-report message.
 * State only; the stage draws.
 */
class MainScreen(private val view: StageView) : Container() {
    private val drawer = Drawer()
    private val topBar = TopBar()
    private val bottomBar = BottomBar()
    private var weatherReportMessage: String? = null

    fun getLandscapeContext(): LandscapeContext = view.getLandscapeContext()

    fun getDrawer(): Drawer = drawer

    fun getTopBar(): TopBar = topBar

    fun getBottomBar(): BottomBar = bottomBar

    fun getWeatherReportMessage(): String? = weatherReportMessage

    fun setWeatherReportMessage(text: String) {
        weatherReportMessage = text
    }

    /** The short animation that confirms a sent weather report. */
    fun createWeatherReportAnimation(): WeatherReportAnimation = WeatherReportAnimation(weatherReportMessage)

    class Drawer {
        private var open = false

        fun isOpen(): Boolean = open

        fun open() {
            open = true
        }

        fun close() {
            open = false
        }
    }

    class TopBar {
        private val settingsButton = Button()

        fun getSettingsButton(): Button = settingsButton
    }

    class BottomBar {
        private val swipeArea = SwipeArea()

        fun getSwipeArea(): SwipeArea = swipeArea
    }

    /** A swipe over the bottom bar; a listener may consume it. */
    class SwipeArea {
        val onSwipe = Signal<Event>()
    }

    class WeatherReportAnimation(val message: String?) : Container() {
        private var started = false

        fun isStarted(): Boolean = started

        fun start() {
            started = true
        }
    }
}
