package app.header

import app.landscape2.InspectorFolderController
import app.preload.YoWindow
import device.DeviceInfo
import rs.lib.mp.pixi.Container

/**
 * The main screen's landscape view. The window adds it to the stage, makes it the engine's
 * landscape view and then calls initialize(), which runs createControllers().
 */
class MainLandscapeView(app: YoWindow) : LandscapeView(app) {

    /**
     * The hud comes first: the header, the time indicator and the info flow read it while they are
     * built. Every controller slot of LandscapeView is assigned here.
     */
    override fun createControllers() {
        val hud = SwipePanel(this)
        this.hud = hud
        hud.setLocked(true)
        addChild(hud)

        val header = MainButtonsManager(app)
        headerController = header
        hud.addChild(header.createPanel())

        val forecast = ForecastPanelController(app)
        forecastPanelController = forecast
        hud.addChild(forecast.ensurePanel())
        val title = ForecastTitleWidget()
        notificationController = title
        hud.addChild(title)

        val timeBar = TimeBarController(app)
        timeBarController = timeBar
        val barContainer = Container()
        barContainer.addChild(timeBar.obtainTimeBar())
        timeBarContainer = barContainer
        hud.addChild(barContainer)

        val indicator = TimeIndicatorController(this)
        timeIndicatorController = indicator
        hud.addChild(indicator.obtainIndicator())

        val live = LiveButtonController(this)
        liveButtonController = live
        hud.addChild(live.container)

        val precipitation = PrecipitationChanceWidget(this)
        precipitationChanceController = precipitation
        hud.addChild(precipitation.widget)

        val infoFlow = WeatherInfoFlow(this)
        infoFlowController = infoFlow
        hud.addChild(infoFlow.rootContainer)

        inspectorFolderController = InspectorFolderController(this)
        restoreLandscapeViewButtonController = RestoreLandscapeViewButtonController(this)

        val report = ReportWeatherButton(app)
        reportWeatherButton = report
        hud.addChild(report)

        val pull = PullUpdateController(this)
        refreshSwitchController = pull
        addChild(pull.view)

        val prompt = SnoozePrompt(this)
        alarmPromptController = prompt
        addChild(prompt.build())

        // On a D-pad device the header also has the search field, which has the keys' focus.
        if (DeviceInfo.isFocusMode) {
            val field = LocationSearchField(app)
            field.setColorKey("color")
            field.setAlphaKey("alpha")
            featurePanel = field
            hud.addChild(field)
            field.setFocused(true)
        }

        indicator.refresh()
        // The stage's size lays the view out again on the next frame.
        requireStage().onResize.add { invalidate() }
        landscapeContext.ticker.onTick.add { if (!isDisposed) validate() }
    }

    /**
     * Fills the stage: the landscape under all of it; the header bar across the top; under it the
     * search field, the restore button at the left, the report button at the right with the live
     * button below it (hidden past the right edge), the pull indicator in the middle and the info
     * flow. The clock sits just below the hud's swipe range, so it stays on screen while the
     * header is closed, with the precipitation chance at the right; above the clock, upwards: the
     * time bar, the forecast panel and its title. The alarm prompt sits in the middle of the stage,
     * over the background that covers the stage while the alarm rings.
     */
    override fun doLayout() {
        super.doLayout()
        val stage = stage ?: return
        val w = stage.width
        val gap = 16 * stage.uiManager.scale
        setSize(w, stage.height)
        landscapeView.setSize(w, stage.height)
        hud.setSize(w, stage.height)
        backgroundShape.setSize(w, stage.height)
        val bar = checkNotNull(headerController.getPanel())
        bar.setSize(w, bar.buttonWidth.toFloat())
        bar.validate()
        var top = bar.height
        val indicator = timeIndicatorController.indicator
        indicator.setSize(2 * top, top)
        indicator.setX(gap)
        // The hud's range (400) shrinks on a short stage, so the clock stays above the bottom edge.
        hud.setSwipeRange(minOf(400f, stage.height - top))
        val range = hud.getSwipeController().range
        indicator.setY(range)
        val precipitation = precipitationChanceController.widget
        precipitation.invalidateAll()
        precipitation.validate()
        precipitation.setX(w - precipitation.width - gap)
        precipitation.setY(range + top / 2 - precipitation.height / 2)
        val timeBar = timeBarController.timeBar
        timeBar.setSize(w, top / 2)
        timeBar.setY(range - timeBar.height)
        timeBar.validate()
        val forecast = forecastPanelController.panel
        forecast.setSize(w, top)
        forecast.setY(timeBar.y - forecast.height)
        notificationController?.let {
            it.validate()
            it.setX(gap)
            it.setY(forecast.y - it.height)
        }
        featurePanel?.let {
            it.validate()
            it.setX(w / 2 - it.width / 2)
            it.setY(top)
            top += it.height
        }
        val restore = restoreLandscapeViewButtonController.button
        restore.validate()
        restore.setX(gap)
        restore.setY(top)
        val report = reportWeatherButton
        report.validate()
        report.setX(w - report.width - gap)
        report.setY(top)
        val live = liveButtonController.container
        live.validate()
        live.setY(top + report.height + gap)
        liveButtonController.setShownX((w - live.width - gap).toInt())
        liveButtonController.setHiddenX(w.toInt())
        val pull = refreshSwitchController.view
        pull.validate()
        refreshSwitchController.setOffset(w / 2 - pull.width / 2, top)
        val prompt = alarmPromptController.view
        prompt.validate()
        prompt.setX(w / 2 - prompt.width / 2)
        prompt.setY(stage.height / 2 - prompt.height / 2)
        infoFlowController.layoutWidgets(top)
    }
}
