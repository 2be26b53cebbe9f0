// Stand-in for the maker's accelerometer controller (parallax and shake): no sensor; keeps its settings.
package scene

import yo.lib.mp.gl.landscape.core.LandscapeModel
import rs.lib.mp.event.Signal

/**
 * Reads the accelerometer for parallax and shakes. The stand-in has no sensor, so [onShake]
 * never fires. The window's landscape controller takes it as its model, hence the base class.
 */
class AccelerometerController : LandscapeModel() {
    val onShake = Signal<Any>()
    var isEnabled = false
        private set
    var parallaxMode: Any? = null
        private set

    fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    fun setMode(mode: Any?) {
        parallaxMode = mode
    }
}
