package yo.lib.gl.ui.weather

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Point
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

    /** The panel's stage position when a touch went down on it; null while none is pressed. */
    private var downAt: Point? = null

    init {
        isInteractive = true
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val s = requireStage().uiManager.scale
        setSize(160 * s, 40 * s)
    }

    /**
     * A release inside the box the panel had when the touch went down runs [tap]; a header drag
     * takes the finger off that box, though the panel follows it.
     */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (e.isDown()) downAt = localToGlobal(Point(), Point())
        val at = downAt ?: return
        if (!e.isUp()) return
        downAt = null
        val p = parent.localToGlobal(Point(e.getX(), e.getY()), Point())
        if (e.getAction() == RsMotionEvent.ACTION_UP && hitTest(p.x - at.x, p.y - at.y)) tap()
    }

    fun setEditable(value: Boolean) {
        isEditable = value
    }

    /** The weather load error shown in place of the weather (the current weather's last load), or null. */
    fun getCurrentError(): RsError? = momentModel.location.weather.current.error

    /** Ends a press without a tap. */
    fun cancelPress() {
        downAt = null
    }

    /** A tap: the error action when an error is shown and feedback is on, else the action. */
    fun tap() {
        if (!isEditable) return
        if (getCurrentError() != null && showWeatherErrorFeedback) onErrorAction.dispatch(null)
        else onAction.dispatch("currentSettings")
    }
}
