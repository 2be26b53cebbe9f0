package guide

import app.guide.GuideController

/**
 * A demonstration page of the guide. A modal page takes every touch until it is closed.
 */
class DemoPage(val controller: GuideController) {
    var isModal = false
    var showCloseButton = false
    var isDemo = false
}
