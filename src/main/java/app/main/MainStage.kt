package app.main

import engine.WindowEngine
import rs.lib.mp.task.Task
import yo.lib.gl.stage.YoGLSurfaceView

/**
 * The main screen's view of its window's GL stage: the screen, the landscape loader and the
 * surface view that shows it.
 */
class MainStage(private val engine: WindowEngine) {
    private val landscapeLoader = LandscapeLoader()
    private val screen = MainScreen(engine.screen)

    fun getScreen(): MainScreen = screen

    fun getLandscapeLoader(): LandscapeLoader = landscapeLoader

    fun getGlView(): YoGLSurfaceView = engine.glSurface()

    /** Opens landscapes on the stage; [load] with replace=true may be kept by the stage. */
    inner class LandscapeLoader {
        fun load(task: Task, replace: Boolean) {
            engine.host().runTask(task, replace)
        }
    }
}
