package yo.lib.gl.ui.timeBar

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Moment
import timing.Clock
import timing.Clock.DAY_MS as DAY
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The hour strip under the clock. Its own [moment] is the moment the user picks; the window
 * copies it from and to the window's moment. With a limited licence only [limitedDayCount] days
 * are shown (a negative count means no limit). The shown days, from the start of today (or of the
 * moment's day once the moment lies past them), span the width; the cursor stands at the moment
 * and a horizontal drag moves the moment along.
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
     * The x where the drag went down (NaN while none), the moment's local time and the first shown
     * day then, and whether it moved.
     */
    private var dragX = Float.NaN
    private var dragTime = 0L
    private var dragDayStart = 0L
    private var dragged = false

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
        val now = Clock.toZoneMillis(System.currentTimeMillis(), moment.getTimeZone())
        val today = Math.floorDiv(now, DAY) * DAY
        val day = Math.floorDiv(moment.getLocalTime(), DAY) * DAY
        return if (day < today + daysShown * DAY) today else day
    }

    private fun msPerPixel(): Float = daysShown * DAY / width

    override fun doLayout() = placeCursor()

    private fun placeCursor() {
        if (width == 0f) return
        cursor.setSize(1f, height)
        cursor.x = (moment.getLocalTime() - dayStart()) / msPerPixel()
    }

    /**
     * A horizontal drag moves the moment from where it was by the time the finger passes over,
     * within the days shown at the down. The bar takes its touches, so the header stays.
     */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        e.consumed = true
        if (e.isDown()) {
            dragX = e.x
            dragTime = moment.getLocalTime()
            dragDayStart = dayStart()
            dragged = false
        } else if (e.isUp()) {
            dragX = Float.NaN
        } else if (e.isMove() && !dragX.isNaN() && width > 0f) {
            dragged = dragged || e.x != dragX
            if (!dragged) return
            val time = dragTime + ((e.x - dragX) * msPerPixel()).toLong()
            moment.setLocalTime(time.coerceIn(dragDayStart, dragDayStart + daysShown * DAY - 1))
            moment.apply()
        }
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
