package yo.lib.gl.ui.timeBar

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The hour strip under the clock. Its own [moment] is the moment the user picks; the window
 * copies it from and to the window's moment. With a limited licence only [limitedDayCount] days
 * are shown (a negative count means no limit).
 */
class TimeBar(val location: Location, val momentModel: MomentModel) : UiControl() {
    private val moment = Moment()
    private val cursor = Cursor()

    var limitedDayCount = -1
        private set
    var isTomorrowVisible = true
        private set
    var minimalHoursToFillScreen = 0
        private set
    /** Landscape light, as the landscape context gives it. */
    var light = 0
        private set

    fun getMoment(): Moment = moment

    fun getCursor(): Cursor = cursor

    fun setLimitedDayCount(count: Int) {
        if (limitedDayCount == count) return
        limitedDayCount = count
        invalidate()
    }

    fun setTomrrowVisible(value: Boolean) {
        if (isTomorrowVisible == value) return
        isTomorrowVisible = value
        invalidate()
    }

    fun setMinimalHoursToFillScreen(hours: Int) {
        minimalHoursToFillScreen = hours
        invalidate()
    }

    fun setLight(value: Int) {
        light = value
    }

    /**
     * Days the strip shows: today, tomorrow when visible, and no more than the limited count.
     */
    val daysShown: Int
        get() {
            val days = if (isTomorrowVisible) 2 else 1
            return if (limitedDayCount < 0) days else minOf(days, limitedDayCount)
        }

    /** The strip's cursor; its alpha follows the header drag. */
    class Cursor {
        var alphaPhase = 0f
            private set

        fun setAlphaPhase(value: Float) {
            alphaPhase = value
        }
    }
}
