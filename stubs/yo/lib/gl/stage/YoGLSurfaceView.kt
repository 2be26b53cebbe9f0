// Stand-in for the maker's GL surface view: a plain view that reports its "surface" once attached; no GL.
package yo.lib.gl.stage

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import render.StageRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.TouchEvent

/**
 * The view the landscape is rendered into. There is no GL surface: once the view is attached,
 * [doGlSurfaceCreated] runs and [onSurfaceCreated] is dispatched on the GL thread.
 */
open class YoGLSurfaceView(context: Context) : View(context) {
    val onSurfaceCreated = Signal<Event>()
    /** Touches on the view, as stage touch events. */
    val onGlTouch = Signal<TouchEvent?>()
    val threadController = GlThreadController()
    val renderer = StageRenderer()
    var debugFlags = 0
        private set
    var isSurfaceCreated = false
        private set
    var isPaused = false
        private set

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isSurfaceCreated) return
        threadController.post {
            if (!isSurfaceCreated) {
                isSurfaceCreated = true
                doGlSurfaceCreated()
                onSurfaceCreated.dispatch(Event("surfaceCreated"))
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onGlTouch.dispatch(TouchEvent(event.actionMasked, event.x, event.y))
        return true
    }

    protected open fun doGlSurfaceCreated() {
    }

    fun setDebugFlags(flags: Int) {
        debugFlags = flags
    }

    fun onResume() {
        isPaused = false
    }

    fun onPause() {
        isPaused = true
    }
}
