// Stand-in for the maker's landscape view: holds the shown landscape and its touch signals; no drawing.
package yo.lib.mp.gl.landscape.core

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container

/**
 * The display object that shows one landscape at a time. [onLandscapeChange] sends a
 * [LandscapeChangeEvent] when [landscape] is replaced.
 */
open class LandscapeHost : Container() {
    private var currentLandscape: Landscape? = null
    @JvmField
    val onLandscapeChange = Signal<Event>()
    @JvmField
    val touchController = TouchController()
    private val swipeTracker = VerticalSwipeTracker()

    /** The shown landscape; reading it before one is set throws. */
    val landscape: Landscape
        get() = checkNotNull(currentLandscape) { "landscape is not set yet" }

    /** The shown landscape, or null before one is set. */
    val landscapeOrNull: Landscape?
        get() = currentLandscape

    fun setLandscape(value: Landscape) {
        val previous = currentLandscape
        if (previous === value) return
        currentLandscape = value
        onLandscapeChange.dispatch(LandscapeChangeEvent(previous, value))
    }

    fun getSwipeTracker(): VerticalSwipeTracker = swipeTracker

    /** Touch gestures over the landscape. */
    class TouchController {
        val onDoubleTouch = Handlers()
    }

    /** Functions called with an event; a function is removed by an equal one. */
    class Handlers {
        private val handlers = ArrayList<(Event) -> Unit>()

        fun subscribe(handler: (Event) -> Unit) {
            handlers.add(handler)
        }

        fun unsubscribe(handler: (Event) -> Unit) {
            handlers.remove(handler)
        }

        fun dispatch(e: Event) {
            for (h in ArrayList(handlers)) h(e)
        }
    }
}
