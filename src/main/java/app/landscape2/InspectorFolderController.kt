package app.landscape2

import app.header.LandscapeView
import rs.lib.mp.pixi.DisplayUtil
import yo.lib.gl.ui.inspector.Inspector

/**
 * Opens and closes the inspector folder of the landscape view. While the HUD is dragged the
 * folder follows a phase from 0 (closed) to 1 (open); it is shown on the landscape page only
 * (view index 0). The folder holds the window's inspector, which is on the view while the folder
 * is open on the landscape page.
 */
class InspectorFolderController(private val view: LandscapeView) {
    class Folder(val inspector: Inspector) {
        internal var open = false

        fun isOpen(): Boolean = open
    }

    class Header {
        var isExpandable = true
            private set

        fun setExpandable(value: Boolean) {
            isExpandable = value
        }
    }

    val folder = Folder(WindowInspector(view.app.glModel.momentModel))
    val header = Header()

    /**
     * 0 is closed, 1 is open.
     */
    var phase = 0f
    var isVisible = true
        private set
    private var animating = false

    fun isAnimating(): Boolean = animating

    fun update() {
        isVisible = view.viewIndex == 0
        showInspector()
    }

    private fun showInspector() {
        val shown = folder.isOpen() && isVisible
        if (shown) folder.inspector.init()
        DisplayUtil.toggleChild(view, folder.inspector, shown)
    }

    /**
     * A drag takes over from any animation, starting from the folder's current end.
     */
    fun startTransition(open: Boolean) {
        animating = false
        phase = if (folder.isOpen()) 1f else 0f
    }

    /**
     * Ends a drag at either end: phase 1 leaves the folder open, 0 leaves it closed.
     */
    fun finishTransition() {
        folder.open = phase == 1f
        header.setExpandable(true)
        showInspector()
    }

    /**
     * Takes the folder to the given end. Nothing is drawn, so it arrives at once.
     */
    fun animateTo(open: Boolean) {
        animating = true
        phase = if (open) 1f else 0f
        animating = false
        finishTransition()
    }
}
