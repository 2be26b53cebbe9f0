// Stand-in for the maker's landscape view: holds the shown landscape and turns touches on it into its gesture signals; no drawing.
package yo.lib.mp.gl.landscape.core

import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.RsMotionEvent
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The display object that shows one landscape at a time. [onLandscapeChange] sends a
 * [LandscapeChangeEvent] when [landscape] is replaced. It takes touches: a mostly vertical drag is
 * a swipe its [VerticalSwipeTracker] tells of (start, each move, end); two taps (releases within
 * 10 px of their downs) within 300 ms are a double touch, and any other release ends the pair.
 */
open class LandscapeHost : Container() {
    private var currentLandscape: Landscape? = null
    @JvmField
    val onLandscapeChange = Signal<Event>()
    @JvmField
    val touchController = TouchController()
    private val swipeTracker = VerticalSwipeTracker()
    private var swiping = false
    private var lastTapTime = Long.MIN_VALUE / 2

    init {
        isInteractive = true
    }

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

    override fun onMotion(e: RsMotionEvent) {
        super.onMotion(e)
        val origin = swipeTracker.touchOrigin
        if (e.isDown()) {
            origin.x = e.x
            origin.y = e.y
        } else if (e.isMove()) {
            if (!swiping && abs(e.y - origin.y) > 10 && abs(e.y - origin.y) > abs(e.x - origin.x)) {
                swiping = true
                swipeTracker.onSwipeStart.dispatch(null)
            }
            if (swiping) swipeTracker.onSwipeMove.dispatch(PointerEvent(e.action, e.x, e.y))
        } else if (swiping) {
            swiping = false
            lastTapTime = Long.MIN_VALUE / 2
            swipeTracker.onSwipeEnd.dispatch(null)
        } else if (e.action != RsMotionEvent.ACTION_UP || hypot(e.x - origin.x, e.y - origin.y) > 10) {
            lastTapTime = Long.MIN_VALUE / 2
        } else {
            val now = SystemClock.uptimeMillis()
            if (now - lastTapTime < 300) {
                lastTapTime = Long.MIN_VALUE / 2
                touchController.onDoubleTouch.dispatch(Event("doubleTouch"))
            } else {
                lastTapTime = now
            }
        }
    }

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
