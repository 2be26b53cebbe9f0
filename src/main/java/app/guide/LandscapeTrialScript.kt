package app.guide

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Quad

/**
 * The guide script that offers the full version while a premium landscape [landscapeId] is on
 * trial. The guide controller puts it on the stage; a plain placeholder shows it: one solid shape
 * over the stage.
 */
class LandscapeTrialScript(val controller: GuideController, val landscapeId: String) : Container() {
    private val shape = Quad()

    init {
        addChild(shape)
    }

    override fun doStageAdded() {
        shape.setSize(requireStage().width, requireStage().height)
    }
}
