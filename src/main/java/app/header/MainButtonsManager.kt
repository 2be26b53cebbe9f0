/*
 * Owns the header's ActionBar and the controllers that fill it. createPanel builds the bar, makes
 * the location controller's button its title, and sets up the landscape and more-menu controllers;
 * hide disposes those controllers.
 */
package app.header

import app.preload.YoWindow

class MainButtonsManager(val app: YoWindow) {
    private var panel: ActionBar? = null
    lateinit var locationButtonController: LocationButtonController
        private set
    lateinit var landscapeButtonController: LandscapeButtonController
        private set
    private lateinit var overflowButtonController: MoreMenuButtonController

    @JvmField
    var layoutSpacing: Int = 14
    @JvmField
    var buttonSize: Int = 48


    fun createPanel(): ActionBar {
        val panel = ActionBar(app.engine!!.getLandscapeView())
        panel.init()
        panel.setInteractive(true)
        // The panel is stored before any controller is built, so getPanel already returns this bar
        // while they are constructed.
        this.panel = panel

        this.locationButtonController = LocationButtonController(app, panel)
        val button = locationButtonController.locationButton
        panel.setTitle(button)

        this.landscapeButtonController = LandscapeButtonController(this)
        landscapeButtonController.initButton()

        this.overflowButtonController = MoreMenuButtonController(this)
        overflowButtonController.init()

        return panel
    }

    fun hide() {
        // This check guards the lateinit controllers, which would throw if read before
        // createPanel. panel is not cleared, so getOrCreatePanel returns the same bar afterwards.
        if (panel != null) {
            locationButtonController.dispose()
            landscapeButtonController.dispose()
            overflowButtonController.dispose()
        }
    }

    fun getPanel(): ActionBar? {
        return panel
    }

    fun getOrCreatePanel(): ActionBar {
        return panel ?: createPanel()
    }
}
