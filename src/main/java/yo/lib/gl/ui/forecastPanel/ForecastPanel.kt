package yo.lib.gl.ui.forecastPanel

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Moment
import timing.Clock
import timing.Clock.DAY_MS
import yo.lib.mp.model.location.Location

/**
 * The day strip of the forecast for [location]. Its own [moment] is the selected day; with a
 * limited licence only [limitedDayCount] days are open (a negative count means no limit). The
 * [days] share the width inside the side margins; a tap on an open day moves the moment there.
 */
class ForecastPanel(val location: Location) : UiControl() {
    private val moment = Moment()

    @JvmField
    var sideMargin = 0
    var isAutoSwipeToSelection = false
        private set
    var limitedDayCount = -1
        private set

    /** Whether a touch went down on the panel and was not cancelled since. */
    private var pressed = false

    init {
        isInteractive = true
    }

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

    /**
     * The local start of each day the forecast covers at the moment's time of day, today first;
     * none without a forecast.
     */
    val days: List<Long>
        get() {
            val range = location.weather.forecast.getLongTermGmtRange() ?: return emptyList()
            val zone = moment.getTimeZone()
            val today = Clock.localTodayStart(zone)
            val timeOfDay = Math.floorMod(moment.getLocalTime(), DAY_MS)
            return (today until Clock.toZoneMillis(range.end, zone) - timeOfDay step DAY_MS).toList()
        }

    private fun dayAt(x: Float, y: Float, count: Int): Int {
        if (count == 0 || !hitTest(x, y)) return -1
        val i = Math.floor(((x - sideMargin) / (width - 2 * sideMargin) * count).toDouble()).toInt()
        return if (i in 0 until count) i else -1
    }

    /**
     * A touch that goes down on the panel and up on an open day picks it. The panel takes no touch
     * while it is not interactive, as during a header drag.
     */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (!isInteractive) return
        if (e.isDown()) pressed = true
        if (!e.isUp() || !pressed) return
        pressed = false
        val days = days
        val day = dayAt(e.x - x, e.y - y, days.size)
        if (e.action != RsMotionEvent.ACTION_UP || day < 0 || !isDayOpen(day)) return
        moment.setLocalDay(days[day])
        moment.apply()
    }
}
