package yo.wallpaper

import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import app.host.HostApp
import app.wallpaper.WallpaperController
import app.window.GlModel
import yo.lib.mp.gl.landscape.core.LandscapeContext
import render.StageRenderer
import sound.SoundManager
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
            if (visible) c.onResume() else c.onPause()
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
}
