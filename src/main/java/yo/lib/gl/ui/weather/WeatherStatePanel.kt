package yo.lib.gl.ui.weather

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.UiControl
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The current-weather line of the info flow for [momentModel]. When [isEditable], a tap
 * dispatches [onAction]; a tap on the error dispatches [onErrorAction].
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

    fun setEditable(value: Boolean) {
        isEditable = value
    }

    /** The weather load error shown in place of the weather (the current weather's last load), or null. */
    fun getCurrentError(): RsError? = momentModel.location.weather.current.error

    /** Ends a press without a tap; no press is held, as no touches reach the panel. */
    fun cancelPress() {
    }

    /** A tap: the error action when an error is shown and feedback is on, else the action. */
    fun tap() {
        if (!isEditable) return
        if (getCurrentError() != null && showWeatherErrorFeedback) onErrorAction.dispatch(null)
        else onAction.dispatch("currentSettings")
    }
}
