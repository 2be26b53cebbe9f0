// Stand-in for the maker's GL thread: the stand-in runs GL work on the main looper.
package yo.lib.gl.stage

import rs.lib.mp.thread.ThreadController

/**
 * The thread GL work runs on. There is no GL rendering in the stand-in, so it is the main looper.
 */
class GlThreadController : ThreadController() {
    var isStopRequested = false
        private set

    /** Stops the thread; queued work is dropped when [immediately]. */
    fun requestStop(immediately: Boolean) {
        isStopRequested = true
        dispose(immediately)
    }
}
