package app.host

import rs.lib.mp.event.Event
import rs.lib.mp.time.Moment

/**
 * A widget changed the moment it shows: the new [moment] and the location it belongs to.
 */
class WidgetMomentChangeEvent(val moment: Moment, val locationId: String?) : Event(TYPE) {
    companion object {
        const val TYPE = "widgetMomentChange"
    }
}
