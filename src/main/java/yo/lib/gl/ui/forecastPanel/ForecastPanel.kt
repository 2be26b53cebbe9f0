package yo.lib.gl.ui.forecastPanel

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Moment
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

    /** The panel's stage position when the touch went down, and the day it went down on. */
    private var downAt: Point? = null
    private var downDay = -1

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

    /** The local start of each day the forecast reaches, today first; none without a forecast. */
    val days: List<Long>
        get() {
            val range = location.weather.forecast.getLongTermGmtRange() ?: return emptyList()
            val zone = (moment.getTimeZone() * HOUR).toLong()
            val today = Math.floorDiv(System.currentTimeMillis() + zone, DAY) * DAY
            return (today until range.end + zone step DAY).toList()
        }

    private fun dayAt(x: Float, y: Float, count: Int): Int {
        if (count == 0 || !hitTest(x, y)) return -1
        val i = Math.floor(((x - sideMargin) / (width - 2 * sideMargin) * count).toDouble()).toInt()
        return if (i in 0 until count) i else -1
    }

    /**
     * A touch that goes down and up on the same open day picks it. Places are taken against where
     * the panel was at the down, so a header drag that carries the panel along picks nothing.
     */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (e.isDown()) downAt = localToGlobal(Point(), Point())
        val at = downAt ?: return
        val p = parent.localToGlobal(Point(e.getX(), e.getY()), Point())
        val days = days
        val day = dayAt(p.x - at.x, p.y - at.y, days.size)
        if (e.isDown()) downDay = day
        if (!e.isUp()) return
        downAt = null
        if (e.getAction() != RsMotionEvent.ACTION_UP || day < 0 || day != downDay || !isDayOpen(day)) return
        moment.setLocalDay(days[day])
        moment.apply()
    }

    private companion object {
        const val HOUR = 3600000L
        const val DAY = 24 * HOUR
    }
}
