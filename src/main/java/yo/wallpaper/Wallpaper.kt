package yo.wallpaper

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import app.host.HostApp
import app.wallpaper.WallpaperController
import app.window.GlModel
import cd.LandscapeContext
import model.SelectLocationTask
import render.StageRenderer
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController
import sound.SoundManager
import stage.Curtain
import yo.lib.gl.stage.OpenLandscapeTask
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The live wallpaper. Each engine runs a [WallpaperController] on its own stage and scene; the GL
 * thread is the main looper and the renderer ([EngineRenderer]) draws nothing.
 */
class Wallpaper : WallpaperService() {
    override fun onCreateEngine(): Engine = WallpaperEngine()

    inner class WallpaperEngine : Engine() {
        private val thread = GlThread()
        private val surfaceView by lazy { SurfaceView(this@Wallpaper) }
        private val glModel by lazy { GlModel("wallpaper") }
        private val model = Model()
        private val stage by lazy { WallpaperStage(LandscapeContext(StageRenderer(), glModel.momentModel, SoundManager(this@Wallpaper, "sound"))) }
        private val renderScaleController = RenderScaleController()
        private var controller: WallpaperController? = null

        fun glThread(): GlThread = thread

        fun glSurfaceView(): GLSurfaceView = surfaceView

        fun stage(): WallpaperStage = stage

        fun model(): Model = model

        /** The wallpaper counts as paused while it is not visible. */
        fun isMainPaused(): Boolean = !isVisible

        fun renderScaleController(): RenderScaleController = renderScaleController

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            val c = WallpaperController(this)
            controller = c
            c.createEngineRenderer()
            // Nothing is drawn, so the curtain lifts as soon as the controller has started, once
            // the host has loaded the stored locations.
            HostApp.getInstance().startLoad {
                thread.post {
                    c.start()
                    stage.stageController().curtain().setOn(false)
                }
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            val c = controller ?: return
            if (visible) c.onResume2() else c.onPause2()
        }

        override fun onDestroy() {
            controller?.dispose()
            controller = null
            super.onDestroy()
        }

        /** The window model of the wallpaper. */
        inner class Model {
            fun momentModel(): MomentModel = glModel.momentModel

            fun location(): Location = glModel.location
        }
    }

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
}
