package app.header

import rs.lib.mp.gl.ui.Button
import yo.lib.mp.gl.core.CoreResources

/**
 * The "back to the landscape" button on the view: it shows while the view shows another page than
 * the landscape (view index other than 0), and a tap brings the landscape back (view index 0).
 */
class RestoreLandscapeViewButtonController(private val view: LandscapeView) {
    val button = Button()
    val isVisible: Boolean
        get() = button.isVisible()

    init {
        button.name = "yo-transparent-button"
        button.setIcon(CoreResources.getInstance().getUiAtlas().getTexture("landscape"))
        button.onAction.add { view.viewIndex = 0 }
        update()
        view.addChild(button)
    }

    fun update() {
        button.setVisible(view.viewIndex != 0)
    }
}
