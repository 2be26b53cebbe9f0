// Stand-in for the maker's splash ad (GDPR consent step before the load): shows nothing.
package splash

import rs.lib.mp.task.Task

/**
 * The splash step before the main load. Its task has no form to show, so it finishes at once.
 */
class SplashAd {
    private var task: ConsentTask? = null

    fun prepare() {
    }

    fun createTask(): ConsentTask {
        val t = ConsentTask()
        task = t
        return t
    }

    fun dispose() {
        task?.cancel()
        task = null
    }

    /** The consent step; there is no form, so it finishes once started. */
    class ConsentTask : Task() {
        override fun doStart() {
            done()
        }
    }
}
