package text

import rs.lib.mp.pixi.Container

/**
 * The display object that shows a temperature in an inspector page.
 */
open class TemperatureText : Container()
