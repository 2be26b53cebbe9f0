package yo.lib.gl.ui.weather

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The current-weather line of the info flow for [momentModel], a box of 160 x 40 (scaled). When
 * [isEditable], a tap dispatches [onAction]; a tap on the error dispatches [onErrorAction].
 */
class WeatherStatePanel(val momentModel: MomentModel) : UiControl() {
    @JvmField
    var showWeatherErrorFeedback = false
    @JvmField
    val onAction = Signal<String>()
    @JvmField
    val onErrorAction = Signal<Any>()
    var isEditable = false
        private set

    /** Whether a touch went down on the panel and was not cancelled since. */
    private var pressed = false

    init {
        isInteractive = true
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val s = requireStage().uiManager.scale
        setSize(160 * s, 40 * s)
    }

    /** A release inside the pressed panel runs [tap]; [cancelPress] ends the press before. */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (e.isDown()) pressed = true
        if (!e.isUp() || !pressed) return
        pressed = false
        if (e.action == RsMotionEvent.ACTION_UP && hitTest(e.x - x, e.y - y)) tap()
    }

    fun setEditable(value: Boolean) {
        isEditable = value
    }

    /** The weather load error shown in place of the weather (the current weather's last load), or null. */
    fun getCurrentError(): RsError? = momentModel.location.weather.current.error

    /** Ends a press without a tap. */
    fun cancelPress() {
        pressed = false
    }

    /** A tap: the error action when an error is shown and feedback is on, else the action. */
    fun tap() {
        if (!isEditable) return
        if (getCurrentError() != null && showWeatherErrorFeedback) onErrorAction.dispatch(null)
        else onAction.dispatch("currentSettings")
    }
}
