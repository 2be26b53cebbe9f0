package yo.lib.gl.ui.timeBar

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Moment
import timing.Clock
import timing.Clock.DAY_MS
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The hour strip under the clock. Its own [moment] is the moment the user picks; the window
 * copies it from and to the window's moment. With a limited licence only [limitedDayCount] days
 * are shown (a negative count means no limit). The shown days, from the start of today (or of the
 * moment's day once the moment lies past them), span the width; the cursor stands at the moment
 * and a horizontal drag moves the moment along, within the forecast and the licence's days.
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

    /**
     * Where the touch went down (x NaN while none), the moment's local time and the first shown
     * day then, and whether the touch scrubs.
     */
    private var dragX = Float.NaN
    private var dragY = 0f
    private var dragTime = 0L
    private var dragDayStart = 0L
    private var scrubbing = false

    init {
        isInteractive = true
        addChild(cursor)
        moment.onChange.add { placeCursor() }
    }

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

    /** The start of the first shown day: today's, or the moment's day when it lies past them. */
    private fun dayStart(): Long {
        val today = Clock.localTodayStart(moment.getTimeZone())
        val day = Math.floorDiv(moment.getLocalTime(), DAY_MS) * DAY_MS
        return if (day < today + daysShown * DAY_MS) today else day
    }

    private fun msPerPixel(): Float = daysShown * DAY_MS / width

    /**
     * The end of the time a drag may reach: the end of the days shown at the down, of the
     * forecast, and with a limited licence of its days from today.
     */
    private fun dragEnd(): Long {
        val zone = moment.getTimeZone()
        var end = dragDayStart + daysShown * DAY_MS
        val range = location.weather.forecast.getLongTermGmtRange()
        if (range != null) end = minOf(end, Clock.toZoneMillis(range.end, zone))
        if (limitedDayCount < 0) return end
        return minOf(end, Clock.localTodayStart(zone) + limitedDayCount * DAY_MS)
    }

    override fun doLayout() = placeCursor()

    private fun placeCursor() {
        if (width == 0f) return
        cursor.setSize(1f, height)
        cursor.x = (moment.getLocalTime() - dayStart()) / msPerPixel()
    }

    /**
     * A touch that travels past the tap distance (10 px) more sideways than up or down scrubs: it
     * moves the moment from where it was by the time the finger passes over, up to [dragEnd], and
     * the bar takes its touches, so the header stays. One that goes up or down first is the
     * header's drag: the bar lets it through, and takes no touch while it is not interactive.
     */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (!isInteractive) return
        if (e.isDown()) {
            dragX = e.x
            dragY = e.y
            dragTime = moment.getLocalTime()
            dragDayStart = dayStart()
            scrubbing = false
            return
        }
        if (dragX.isNaN() || width == 0f) return
        if (!scrubbing && hypot(e.x - dragX, e.y - dragY) > 10) {
            scrubbing = abs(e.x - dragX) > abs(e.y - dragY)
            if (!scrubbing) dragX = Float.NaN
        }
        e.consumed = scrubbing
        if (e.isUp()) dragX = Float.NaN
        if (!scrubbing || !e.isMove()) return
        val time = dragTime + ((e.x - dragX) * msPerPixel()).toLong()
        moment.setLocalTime(time.coerceAtMost(dragEnd() - 1).coerceAtLeast(dragDayStart))
        moment.apply()
    }

    /** The strip's cursor; its alpha follows the header drag. */
    class Cursor : DisplayObject() {
        var alphaPhase = 0f
            private set

        fun setAlphaPhase(value: Float) {
            alphaPhase = value
        }
    }
}
