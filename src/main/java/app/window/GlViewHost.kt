/*
 * Holds a stage and its wait screen; glView casts the stage root, so that root must be a GlView.
 */
package app.window

import rs.lib.mp.pixi.Stage
import wd.WaitScreenController
import yo.lib.mp.gl.core.GlView

abstract class GlViewHost {
	abstract val stage: Stage
	lateinit var waitScreenController: WaitScreenController

	val glView: GlView
		get() = stage.getRoot() as GlView
}
