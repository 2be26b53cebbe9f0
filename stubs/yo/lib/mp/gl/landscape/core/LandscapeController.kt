// Stand-in for the maker's landscape controller: owns the landscape view and context; pauses by depth.
package yo.lib.mp.gl.landscape.core

import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.ThreadUtil

/**
 * Shows landscapes of [context] in [view]. [onLandscapeLoaded] puts a landscape on show, applies
 * the window settings and checks the landscape trial. [pause] and [resume] nest.
 */
open class LandscapeController(val context: LandscapeContext) {
    val view = LandscapeHost()
    private var myModel: LandscapeModel? = null
    private var threadController: ThreadController? = ThreadUtil.currentThread()
    var pauseDepth = 0
        private set
    var isDisposed = false
        private set

    init {
        view.name = "landscapeView"
    }

    /** The model, made by [createModel] on first use; its stage is the context's stage model. */
    fun model(): LandscapeModel {
        var m = myModel
        if (m == null) {
            m = createModel()
            m.stage = context.stage
            myModel = m
        }
        return m
    }

    protected open fun createModel(): LandscapeModel = LandscapeModel()

    fun landscape(): Landscape = view.landscape

    /** The thread the landscape work runs on. */
    fun ownThreadController(): ThreadController = checkNotNull(threadController)

    open fun onLandscapeLoaded(landscape: Landscape) {
        view.setLandscape(landscape)
        applyWindowSettings()
        checkLandscapeTrial(landscape.id)
    }

    open fun checkLandscapeTrial(landscapeId: String) {
    }

    open fun applyWindowSettings() {
    }

    val isPaused: Boolean
        get() = pauseDepth > 0

    fun pause() {
        pauseDepth++
    }

    fun resume() {
        if (pauseDepth > 0) pauseDepth--
    }

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    protected open fun onDispose() {
        view.dispose()
    }
}
