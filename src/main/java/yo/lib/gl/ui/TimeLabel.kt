package yo.lib.gl.ui

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.time.Moment
import java.util.Calendar
import java.util.TimeZone

/**
 * The clock label of the time indicator: the moment's local time and, when [isDateVisible], its
 * date. Keeps the text; draws nothing.
 */
class TimeLabel(val moment: Moment) : UiControl() {
    var isDateVisible = false
        private set
    var isAnimateColumn = false
        private set

    fun setDateVisible(value: Boolean) {
        if (isDateVisible == value) return
        isDateVisible = value
        invalidate()
    }

    fun setAnimateColumn(value: Boolean) {
        isAnimateColumn = value
    }

    /** "HH:mm", preceded by "d.MM " when the date is visible. */
    val text: String
        get() {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c.timeInMillis = moment.getLocalTime()
            val time = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
            if (!isDateVisible) return time
            return String.format("%d.%02d %s", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, time)
        }
}
