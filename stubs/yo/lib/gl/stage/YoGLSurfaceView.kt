// Stand-in for the maker's GL surface view: a plain focusable view that reports its "surface" once attached and passes on touches and keys; no GL.
package yo.lib.gl.stage

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import render.StageRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.TouchEvent

/**
 * The view the landscape is rendered into. There is no GL surface: once the view is attached,
 * [doGlSurfaceCreated] runs and [onSurfaceCreated] is dispatched on the GL thread.
 */
open class YoGLSurfaceView(context: Context) : View(context) {
    val onSurfaceCreated = Signal<Event>()
    /** Touches on the view, as stage touch events. */
    val onGlTouch = Signal<TouchEvent?>()
    /** Keys on the view, as stage key events; a consumed one goes no further. */
    val onGlKey = Signal<RsKeyEvent?>()
    val threadController = GlThreadController()
    val renderer = StageRenderer()
    var debugFlags = 0
        private set
    var isSurfaceCreated = false
        private set
    var isPaused = false
        private set

    init {
        isFocusable = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Out of touch mode (a D-pad device) the view takes the keys' focus, unless a view above has it.
        if (rootView.findFocus() == null) requestFocus()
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent) = onKey(event) || super.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent) = onKey(event) || super.onKeyUp(keyCode, event)

    private fun onKey(event: KeyEvent): Boolean {
        val e = RsKeyEvent(event.action, event.keyCode, event.repeatCount)
        onGlKey.dispatch(e)
        return e.consumed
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
