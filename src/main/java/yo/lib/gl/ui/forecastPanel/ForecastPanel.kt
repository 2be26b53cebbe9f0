package yo.lib.gl.ui.forecastPanel

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location

/**
 * The day strip of the forecast for [location]. Its own [moment] is the selected day; with a
 * limited licence only [limitedDayCount] days are open (a negative count means no limit).
 */
class ForecastPanel(val location: Location) : UiControl() {
    private val moment = Moment()

    @JvmField
    var sideMargin = 0
    var isAutoSwipeToSelection = false
        private set
    var limitedDayCount = -1
        private set

    fun getMoment(): Moment = moment

    fun setAutoSwipeToSelection(value: Boolean) {
        isAutoSwipeToSelection = value
    }

    fun setLimitedDayCount(count: Int) {
        if (limitedDayCount == count) return
        limitedDayCount = count
        invalidate()
    }

    /** Whether the day with this index (0 = today) is open to the user. */
    fun isDayOpen(dayIndex: Int): Boolean = limitedDayCount < 0 || dayIndex < limitedDayCount
}
