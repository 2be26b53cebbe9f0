// Stand-in for the maker's live-wallpaper engine: its GL thread (the main looper), stage, stage
// controller, scene, landscape view, animation and render-scale controllers, and a GL surface view
// that counts render requests; nothing is drawn.
package yo.wallpaper

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import yo.lib.mp.gl.landscape.core.LandscapeContext
import model.SelectLocationTask
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController
import stage.Curtain
import yo.lib.gl.stage.OpenLandscapeTask
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.model.landscape.LandscapeInfo

/** The wallpaper's GL thread. */
class GlThread : ThreadController() {
    /** Runs [f] now when on this thread, else later on it. */
    fun call(f: () -> Unit) {
        execute(f)
    }
}

/** The wallpaper's stage: its scene and its controller. */
class WallpaperStage(context: LandscapeContext) {
    private val scene = Scene(context)
    private val stageController = StageController(scene)

    fun scene(): Scene = scene

    fun stageController(): StageController = stageController
}

/** The landscape scene of the wallpaper. */
class Scene(val context: LandscapeContext) {
    private val landscapeView = LandscapeView()
    private val animationController = AnimationController(landscapeView)

    fun landscapeView(): LandscapeView = landscapeView

    fun animationController(): AnimationController = animationController

    fun invalidate() {
    }
}

/** The view that shows the wallpaper's landscape. */
class LandscapeView : LandscapeHost() {
    fun landscapeInfo(): LandscapeInfo? = landscapeOrNull?.getInfo()
}

/** Sleep requests stop the landscape animation; they nest. */
class AnimationController(private val host: LandscapeHost) {
    var sleepDepth = 0
        private set

    fun requestSleep() {
        sleepDepth++
    }

    fun releaseSleep() {
        if (sleepDepth > 0) sleepDepth--
    }

    fun landscapeHost(): LandscapeHost = host
}

/** A GL view that keeps its render mode and counts render requests; it has no GL thread. */
class SurfaceView(context: Context) : GLSurfaceView(context) {
    private var mode = RENDERMODE_CONTINUOUSLY
    var renderRequests = 0
        private set

    override fun setRenderMode(renderMode: Int) {
        mode = renderMode
    }

    override fun getRenderMode(): Int = mode

    override fun requestRender() {
        renderRequests++
    }
}

/**
 * Runs the wallpaper's tasks on the next turn of the GL thread, after the caller has set its
 * callbacks. An open task shows its landscape in the view it targets; a location selection
 * selects the location in the scene's moment model and opens the landscape it names.
 */
class StageController(private val scene: Scene) {
    val onChange = Signal<Any?>()
    val onRenderRequest = Signal<Any?>()
    private val curtain = Curtain()
    private val handler = Handler(Looper.getMainLooper())
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun curtain(): Curtain = curtain

    fun runTask(task: Task, instant: Boolean) {
        if (task is OpenLandscapeTask) {
            if (task.context == null) task.context = scene.context
        }
        if (task is SelectLocationTask) {
            val id = task.locationId
            handler.post {
                val location = scene.context.data.location
                if (location.locationManager.resolveId(id) != null) location.select(id, null)
                task.landscapeId?.let { openNow(it) }
                task.start()
            }
            return
        }
        handler.post { task.start() }
    }

    private fun openNow(landscapeId: String) {
        val open = OpenLandscapeTask(scene.context, landscapeId)
        open.start()
        open.landscape?.let { scene.landscapeView().setLandscape(it) }
    }
}

/** Scale of the rendered picture; 0 while paused. */
class RenderScaleController {
    var scale = 1f
        private set

    fun setScale(value: Float) {
        scale = value
    }
}
