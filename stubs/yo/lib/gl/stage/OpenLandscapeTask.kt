// Stand-in for the maker's open-landscape task: makes the landscape object for the id; loads no pictures.
package yo.lib.gl.stage

import yo.lib.mp.gl.landscape.core.LandscapeContext
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeFactory
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Opens the landscape [landscapeId]. [target] is where it opens: a landscape context, a landscape
 * view, or the landscape thread (then the runner sets [context] before the start). After a
 * successful finish [landscape] is the opened landscape, and a landscape view target shows it.
 */
class OpenLandscapeTask(val target: Any, val landscapeId: String) : Task() {
    var isPreview = false
    var context: LandscapeContext? = when (target) {
        is LandscapeContext -> target
        is LandscapeHost -> target.landscapeOrNull?.context
        else -> null
    }
    var landscape: Landscape? = null
        private set

    init {
        name = "OpenLandscapeTask, id=$landscapeId"
    }

    override fun doStart() {
        val c = context
        if (c != null) {
            val load = LandscapeFactory.createLoadTask(c, landscapeId)
            load.start()
            landscape = load.getLandscape()
            val l = landscape
            if (target is LandscapeHost && l != null) target.setLandscape(l)
        }
        done()
    }
}
