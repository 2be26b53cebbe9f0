package app.header

import app.landscape2.InspectorFolderController
import app.preload.YoWindow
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

        indicator.refresh()
    }
}
