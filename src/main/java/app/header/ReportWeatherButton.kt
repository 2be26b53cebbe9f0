/*
 * A HUD button that opens the report-weather dialog when tapped. computeVisibility caches canShow
 * from the app role, the UGC config, whether "#home" is selected and the debug flags.
 * applyVisibility combines canShow with the landscape view state on the button's thread
 * controller. Listeners on location selection and the read option are attached after the button
 * joins a stage and detached after it leaves, both posted to the engine's thread controller.
 * refresh reapplies the cached canShow when only the view state has changed.
 */
package app.header

import app.host.HostApp
import app.main.MainFragment
import app.preload.YoWindow
import core.Analytics
import core.DebugFlags
import base.Threads
import device.DeviceInfo
import gl.GlEngine
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.HudButton
import ugc.UgcConfig
import ugc.UgcTracker
import yo.lib.mp.gl.core.CoreResources
import yo.lib.mp.model.repository.Options

class ReportWeatherButton(private val app: YoWindow) : HudButton() {
    /**
     * The part of visibility that does not depend on the view; applyVisibility adds the view
     * checks.
     */
    private var canShow: Boolean = false
    private val selectionListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            this@ReportWeatherButton.computeVisibility()
        }
    }
    private val readOptionListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            this@ReportWeatherButton.computeVisibility()
        }
    }

    init {
        setInteractive(true)
        iconOnly = true
        val uiAtlas = CoreResources.getInstance().getUiAtlas()
        setIcon(uiAtlas.createSprite("report_weather"))
        setHudReadConflict(app.engine!!.getLandscapeView().getHudReadConflict())
    }

    override fun doInit() {
        val stage = checkNotNull(getStage())
        val scale = stage.getUiManager().getDpScale()
        // Whole-pixel minimum size; at dp scale 2 it is 80 on large screens and 52 otherwise.
        val minSize = if (DeviceInfo.isLargeScreen()) (40 * scale).toInt().toFloat() else (26 * scale).toInt().toFloat()
        setMinWidth(minSize)
        setMinHeight(minSize)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        GlEngine.getInstance().getThreadController().post {
            // The post can run after the button is disposed, so nothing is attached in that case.
            if (isDisposed()) return@post
            computeVisibility()
            HostApp.getInstance().getModel().getLocationManager().onChange.add(selectionListener)
            Options.read.onChange.add(readOptionListener)
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        GlEngine.getInstance().getThreadController().post {
            HostApp.getInstance().getModel().getLocationManager().onChange.remove(selectionListener)
            Options.read.onChange.detach(readOptionListener)
        }
    }

    override fun doTap() {
        // The dialog opens on the main thread; if there is no MainFragment, nothing opens.
        Threads.getMainThread().post {
            Analytics.logEvent("ugc_weather_button_action", null)
            UgcTracker.onButtonClick("reportWeatherButton")
            val mainFragment = app.fragment as MainFragment?
            mainFragment?.openReportWeatherDialog()
        }
    }

    private fun computeVisibility() {
        val locationManager = HostApp.getInstance().getModel().getLocationManager()
        // Only the location whose id is "#home" qualifies.
        val locationSelected = locationManager.getSelectedId() == "#home"
        canShow = app.role != 3 && app.role != 2 &&
                UgcConfig.isEnabled() &&
                locationSelected && !DebugFlags.reportsDisabled && !DebugFlags.ugcDisabled

        getThreadController().post {
            if (isDisposed()) return@post
            applyVisibility()
        }
    }

    private fun applyVisibility() {
        val view: LandscapeView = app.engine!!.getLandscapeView()
        val isSoloView = app.engine!!.getLandscapeView().landscape.getSwipeController().getViewMode() == 1
        // Shown only when canShow is set, the landscape view index is 0 and the swipe view mode is
        // not 1.
        setVisible(canShow && view.viewIndex == 0 && !isSoloView)
    }

    fun refresh() {
        applyVisibility()
    }
}
