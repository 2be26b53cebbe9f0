package guide

import app.guide.GuideController
import rs.lib.mp.pixi.Container

/**
 * A demonstration page of the guide. A modal page takes every touch until it is closed. The guide
 * controller puts it on the stage.
 */
class DemoPage(val controller: GuideController) : Container() {
    var isModal = false
    var showCloseButton = false
    var isDemo = false
}
