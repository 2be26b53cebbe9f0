package yo.lib.gl.ui.timeBar

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The hour strip under the clock. Its own [moment] is the moment the user picks; the window
 * copies it from and to the window's moment. With a limited licence only [limitedDayCount] days
 * are shown (a negative count means no limit). The shown days, from the start of today, span the
 * width; the cursor stands at the moment and a horizontal drag moves the moment along.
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

    /** The x where the drag went down (NaN while none), the moment's local time then, and whether it moved. */
    private var dragX = Float.NaN
    private var dragTime = 0L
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

    private fun dayStart(): Long = Math.floorDiv(System.currentTimeMillis() + (moment.getTimeZone() * HOUR).toLong(), DAY) * DAY

    private fun msPerPixel(): Float = daysShown * DAY / width

    override fun doLayout() = placeCursor()

    private fun placeCursor() {
        if (width == 0f) return
        cursor.setSize(1f, height)
        cursor.x = (moment.getLocalTime() - dayStart()) / msPerPixel()
    }

    /** A horizontal drag moves the moment by the time the finger passes over, within the shown days. */
    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        if (e.isDown()) {
            dragX = e.getX()
            dragTime = moment.getLocalTime()
            dragged = false
        } else if (e.isUp()) {
            dragX = Float.NaN
        } else if (e.isMove() && !dragX.isNaN() && width > 0f) {
            dragged = dragged || e.getX() != dragX
            if (!dragged) return
            val start = dayStart()
            moment.setLocalTime((dragTime + ((e.getX() - dragX) * msPerPixel()).toLong()).coerceIn(start, start + daysShown * DAY - 1))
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

    private companion object {
        const val HOUR = 3600000L
        const val DAY = 24 * HOUR
    }
}
