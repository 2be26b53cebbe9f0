package guide

import app.guide.GuideController
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Quad

/**
 * A demonstration page of the guide. A modal page takes every touch until it is closed. The guide
 * controller puts it on the stage; a plain placeholder shows it: one solid shape over the stage.
 */
class DemoPage(val controller: GuideController) : Container() {
    var isModal = false
    var showCloseButton = false
    var isDemo = false
    private val shape = Quad()

    init {
        addChild(shape)
    }

    override fun doStageAdded() {
        shape.setSize(requireStage().width, requireStage().height)
    }
}
