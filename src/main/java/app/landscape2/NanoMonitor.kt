package app.landscape2

import yo.lib.mp.gl.landscape.core.LandscapeContext

/**
 * Watches a landscape context for the landscape view until dispose().
 */
class NanoMonitor(context: LandscapeContext) {
    var context: LandscapeContext? = context
        private set

    fun dispose() {
        context = null
    }
}
