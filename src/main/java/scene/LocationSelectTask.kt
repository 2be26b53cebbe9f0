package scene

import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController

/**
 * Selects a location on a landscape's thread; when it finishes, the window applies the
 * selection to the model on the main thread.
 */
class LocationSelectTask(val threadController: ThreadController, val locationId: String) : Task() {
    init {
        name = "LocationSelectTask, $locationId"
    }

    override fun doStart() {
        done()
    }
}
