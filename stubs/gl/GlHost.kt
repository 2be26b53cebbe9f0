// Stand-in for the maker's GL view host: builds the stage on the surface view, with a GlView as its root.
package gl

import app.preload.YoWindow
import app.window.GlViewHost
import rs.lib.mp.pixi.Stage
import yo.lib.gl.stage.YoGLSurfaceView
import yo.lib.mp.gl.core.GlView

/**
 * The GL side of a window: a [GlStage] on the surface view's GL thread whose root is a [GlView].
 */
class GlHost(val window: YoWindow) : GlViewHost() {
    private var myStage: GlStage? = null
    var surfaceView: YoGLSurfaceView? = null
        private set

    /** The stage; set by [setSurfaceView]. */
    override val stage: Stage
        get() = checkNotNull(myStage) { "surface view is not set" }

    fun setSurfaceView(view: YoGLSurfaceView) {
        surfaceView = view
        val s = GlStage(view)
        s.addChild(GlView(view.renderer))
        // The stage takes the surface view's size, touches and keys.
        view.onGlTouch.add { if (it != null) s.dispatchMotion(it) }
        view.onGlKey.add { if (it != null) s.dispatchKey(it) }
        s.setSize(view.width.toFloat(), view.height.toFloat())
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> s.setSize(v.width.toFloat(), v.height.toFloat()) }
        myStage = s
        GlEngine.getInstance().setThreadController(view.threadController)
    }
}
