package yo.lib.gl.ui

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.time.Moment

/**
 * The clock of the header: shows [moment] through its [TimeLabel].
 */
class TimeIndicator(val moment: Moment) : UiControl() {
    private val timeLabel = TimeLabel(moment)

    init {
        addChild(timeLabel)
    }

    fun getTimeLabel(): TimeLabel = timeLabel
}
