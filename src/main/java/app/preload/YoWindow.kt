/*
 * A base window that ties a GL landscape engine to Android-side lifecycle, ads, timers and
 * location selection. Landscape opens and location selects run as cancellable tasks on the engine
 * host, and a new request cancels or reuses the one in flight. Work hops between threads:
 * main-thread code posts Runnables to the GL thread controller and the GL side posts back, and
 * most posted blocks first return if the window is disposed. A signed pause counter records net
 * pause requests so they can be replayed onto the landscape once GL is ready. Two one-minute
 * timers send the moment back to live time and return the view to the home location.
 */
package app.preload

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.host.HostApp
import app.main.GameController
import app.main.LaunchIntent
import app.main.MainFragment
import app.main.SettingsState
import app.window.AppWindow
import app.window.LaunchTask
import threading.ThreadCheck
import timing.Clock
import clock.Timer
import config.AppConfig
import controllers.HomeController
import controllers.TransitionManager
import controllers.WeatherLoader
import engine.WindowEngine
import feedback.Vibration
import graphics.BitmapManager
import core.DebugFlags
import core.ErrorReporter
import core.Log
import base.Threads
import ads.NativeSplashOwner
import overlays.OverlayController
import panels.PanelController
import permission.PermissionCallback
import platform.Platform
import prefs.AdPrefs
import prefs.LicensePrefs
import prefs.Prefs
import render.StageRenderer
import rs.lib.android.bitmap.RsBitmap
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import scene.AccelerometerController
import scene.LocationSelectTask
import rs.lib.mp.event.Signal
import splash.SplashAd
import stage.StageView
import text.TextUtil
import yo.app.view.ads.BannerController
import yo.app.view.ads.InterstitialController
import yo.app.view.ads.NativeInterstitialController
import yo.lib.gl.stage.OpenLandscapeTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.landscape.RandomLandscapeController
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentController
import yo.lib.mp.model.location.weather.LocationWeather
import yo.lib.mp.model.repository.Options
import kotlin.math.abs

@SuppressLint("RtlHardcoded")
abstract class YoWindow(val context: Context, clientItem: String) : AppWindow(clientItem) {
    /**
     * Set through setAdPending; afterPreload shows an interstitial only if this is set and the
     * window is neither stopped, paused nor purchase-deferred, and showInterstitialAd clears it.
     */
    private var adPending = false
    lateinit var fragment: Fragment
        protected set
    /**
     * The landscape open in flight; OpenLandscapeFinishListener clears it only when it is still
     * the same task, so an older task finishing late never clears a newer one.
     */
    private var landscapeTask: OpenLandscapeTask? = null
    /**
     * While non-null, locationChangeListener ignores model changes and applyLocationChange treats
     * this task's id as the current home id.
     */
    private var locationTask: LocationSelectTask? = null
    lateinit var accelerometerController: AccelerometerController
    lateinit var gameController: GameController
    var splashAd: SplashAd? = null
    private var panelController: PanelController? = null
    private var overlayController: OverlayController? = null
    private var interstitialController: InterstitialController? = null
    private var nativeInterstitialController: NativeInterstitialController? = null
    /**
     * Mirrors the lazy property so onDispose can dispose the manager only if it was ever built,
     * without reading the lazy value and constructing one just to dispose it; the home controller
     * and weather loader mirrors work the same way.
     */
    private var createdTransitionManager: TransitionManager? = null
    val transitionManager: TransitionManager by lazy { TransitionManager(this).also { createdTransitionManager = it } }
    private var createdHomeController: HomeController? = null
    val homeController: HomeController by lazy { HomeController(this).also { createdHomeController = it } }
    val portalController = portal.PortalController()
    private val screenshotTool by lazy { app.window.Screenshots(this) }
    private val frameRecorder by lazy { app.window.Recorder(this) }
    fun getScreenshots(): app.window.Screenshots = screenshotTool
    fun getRecorder(): app.window.Recorder = frameRecorder
    private var createdWeatherLoader: WeatherLoader? = null
    val weatherLoader: WeatherLoader by lazy { WeatherLoader(this).also { createdWeatherLoader = it } }

    // While set, stale weather is not reloaded on resume
    private var nextRefreshTime = -1L

    var currentLocationId: String? = null

    /** What the render debug overlay follows (with DebugFlags.showRenderDebug). */
    var debugTarget: Any? = null

    private var bannerController: BannerController? = null

    lateinit var rootView: View
    lateinit var container: ViewGroup

    /**
     * Each signal dispatches a null payload: hostLoadedSignal from onHostLoaded, onReady at the
     * end of afterPreload, stageSignal on the main thread after a stage view state change, the
     * native window signals when the counter changes, and homeSignal on each reset timer tick.
     */
    val hostLoadedSignal = Signal<Any>()
    val onReady = Signal<Any>()
    val stageSignal = Signal<Any>()
    val nativeWindowOpenSignal = Signal<Any>()
    val nativeWindowClosedSignal = Signal<Any>()
    val resumeSignal = Signal<Any>()
    private val resetSignal = Signal<Any>()
    val homeSignal = Signal<Any>()
    var idleSignal = Signal<Any>()

    private val adCallback = Runnable { }

    /**
     * Built on first use with a 60000 ms (one minute) period; the tick listener is attached once
     * here, so later reset/start calls reuse it.
     */
    private val refreshTimer by lazy {
        Timer(60000L, 1).also {
            it.onTick.add(refreshTimerListener)
        }
    }

    private val resetTimer by lazy {
        Timer(60000L, 1).also {
            it.onTick.add(resetTimerListener)
        }
    }


    /**
     * Number of native windows or dialogs shown over the GL view; raised by beforeNativeWindowOpen
     * and beginNativeWindows, lowered by afterNativeWindowClosed and clamped at zero. While
     * positive the landscape counts as frozen and, for role 1, purchases are deferred.
     */
    private var nativeWindowCounter = 0
    /**
     * Net pause requests; updated even before GL is ready so onGlReady can replay them. Example:
     * stopContent runs before GL is ready, pauseCount becomes 1, and onGlReady then calls pause()
     * once.
     */
    private var pauseCount = 0
    private var weatherRefreshTask: Runnable? = null
    /**
     * Its localDay and localTime are applied to the moment in onGlReady; a zero in either means it
     * is not set and the moment keeps its own value.
     */
    var momentState = SettingsState()

    fun getNativeWindowCounter(): Int = nativeWindowCounter

    val momentController: MomentController
        get() = glModel.momentModel.momentController

    abstract fun onUiFlagsChanged(flags: Int)

    abstract fun requestPermission(callback: PermissionCallback)

    fun getInterstitialController(): InterstitialController? {
        return interstitialController
    }

    /**
     * Throws until GL is ready. A running task for the same id is returned as is; a running task
     * for another id is cancelled and replaced. The task runs on the landscape controller's own
     * thread controller through the engine host, with allowPersist passed to runTask.
     */
    fun startLandscapeTask(landscapeId: String, allowPersist: Boolean): OpenLandscapeTask {
        if (!this.isGlReady) {
            throw IllegalStateException("still preloading")
        }
        val runningTask = this.landscapeTask
        if (runningTask != null) {
            if (TextUtil.areEqual(runningTask.landscapeId, landscapeId)) {
                return runningTask
            }
            runningTask.cancel()
        }
        val threadController = this.engine!!.stageController().landscapeController().ownThreadController()
        val task = OpenLandscapeTask(threadController, landscapeId)
        task.onFinishCallback = OpenLandscapeFinishListener(task, this)
        this.landscapeTask = task
        this.engine!!.host().runTask(task, allowPersist)
        return task
    }

    /**
     * requireActivity throws if the fragment is not attached to an activity.
     */
    fun getActivity(): Activity {
        return fragment.requireActivity()
    }

    private fun onLandscapeLoaded() {
    }

    /**
     * Must run on the GL thread. A null id is logged and ignored, and the already selected
     * location is a no-op. The previous task is cancelled before the new one is stored; its result
     * arrives in locationTaskListener. The indicator is reset here but shown via the main thread,
     * where view work belongs.
     */
    fun selectLocation(locationId: String?, allowPersist: Boolean) {
        glThreadController.checkThread()
        if (!this.isGlReady) {
            throw IllegalStateException("still preloading")
        }
        if (locationId == null) {
            Log.w("atomicSelectLocation(), locationId=null, skipped")
            return
        }
        if (TextUtil.areEqual(locationId, glModel.location.id)) {
            return
        }
        val threadController = this.engine!!.stageController().landscapeController().ownThreadController()
        val task = LocationSelectTask(threadController, locationId)
        (this.locationTask ?: null)?.cancel()
        this.locationTask = task
        task.onFinishCallback = this.locationTaskListener
        val locationIndicator = this.engine!!.host().stageView().locationIndicator()
        locationIndicator.reset()

        Platform.get().mainThreadController().postFunction {
            if (isDisposed) return@postFunction
            locationIndicator.show(locationId)
        }
        this.engine!!.host().runTask(task, allowPersist)
    }

    fun initBanner() {
        this.startBannerController()
    }

    /**
     * True for an unlimited license, for role 1 with a native window open, or, when the native
     * splash is unavailable, while the remote timeout since installation has not passed. Example:
     * timeout 3600 s, installed at T, so deferred until T + 3,600,000 ms; an unset installation
     * time skips that check.
     */
    private val isPurchaseDeferred: Boolean
        get() {
            if (LicensePrefs.isUnlimited()) return true
            if (this.role == 1) {
                // Dialogs of the main screen are counted as native windows.
                if (this.nativeWindowCounter > 0) return true
            }

            val nativeSplashController = YoModel.ad.nativeSplashOwner as NativeSplashOwner
            if (!nativeSplashController.isAvailable()) {
                val installationTime = AdPrefs.installationTime()
                val timeoutSec = HostApp.getInstance().remoteConfig.getLong("psi_buy_unlimited_timeout_sec")
                if (!Clock.isUnset(installationTime) && Clock.now() < installationTime + timeoutSec * 1000) return true
            }

            return false
        }

    /**
     * Throws if the location has no main id yet; otherwise starts loads for both current weather
     * and forecast.
     */
    fun loadWeatherData() {
        val location = glModel.location
        if (location!!.mainId == null) {
            throw RuntimeException("Location is not initialized yet, App.isDisposing=" + this.isDisposed)
        }
        val locationWeather = location.weather
        locationWeather.current.loadWeather(true)
        locationWeather.forecast.loadWeather(true)
        // The weatherRefreshTask field allows the test loop to start once; the task then reposts
        // itself every 5000 ms until the window is disposed.
        if (testMode && this.weatherRefreshTask == null) {
            val task = WeatherRefreshTask(locationWeather, this)
            this.weatherRefreshTask = task
            task.run()
        }
    }

    /** The GL engine of this window; the concrete window sets it. */
    protected var controller: Any? = null

    val engine: WindowEngine?
        get() = controller as WindowEngine?

    val isLandscapeFrozen: Boolean
        get() = this.nativeWindowCounter > 0

    /**
     * Only relays to hostLoadedSignal listeners.
     */
    fun onHostLoaded() {
        if (AppWindow.debug) {
            Log.d("YoWindow.onHostLoaded()")
        }
        this.hostLoadedSignal.dispatch(null)
    }


    /**
     * Runs on the main thread after preload. accelerometerController is lateinit, so it is
     * assigned before updateAccelerometer and before the options listener that calls it is added;
     * it starts enabled only if the window is not stopped.
     */
    override fun afterPreload() {
        Threads.mainController().checkThread()
        if (role == 2) {
            val defaultVibrator = Vibration.defaultStrength()
            soundManager.setVibration(defaultVibrator)
        }
        updateLimitedDays()
        YoModel.licenseManager.onChange.add(this.licenseChangeListener)
        this.accelerometerController = AccelerometerController()
        this.accelerometerController.onShake.add(this.shakeListener)
        this.accelerometerController.setEnabled(!this.isStopped)
        this.loadStaleWeather()
        this.gameController = GameController(this)
        // One-time migrations: when the last version code is below the threshold and the flag is
        // unset, the flag is stored first and then digests are discarded, so the step does not
        // repeat on later launches.
        if (Prefs.lastVersionCode() < 461 && !Prefs.areDigestsDiscarded()) {
            Prefs.setDigestsDiscarded()
            discardDigests()
        }

        if (Prefs.lastVersionCode() < 535 && !Prefs.areRegionsUpgraded()) {
            Log.d("Upgrading regions")
            Prefs.setRegionsUpgraded()
            discardDigests()
        }
        updateAccelerometer()
        Options.read.onChange.add(this.optionsChangeListener)
        // Role 1 windows without an unlimited license start the interstitial controller here,
        // before any pending ad is shown.
        if (role == 1 && !LicensePrefs.isUnlimited()) {
            ensureInterstitialController().start()
        }
        if (this.adPending && !isStopped && !isPaused && !isPurchaseDeferred) {
            showInterstitialAd()
        }
        // Dispatched last so listeners see accelerometer, game controller and ad state already set
        // up.
        this.onReady.dispatch(null)
    }

    /**
     * onGlReady casts startTask back to MainPreloadTask, so this must keep returning that type.
     */
    override fun createStartTask(): LaunchTask {
        return MainPreloadTask(this)
    }

    /**
     * If preload never started, only base disposal runs. Engine-side teardown (stopping the GL
     * thread, detaching the location listener, disposing model and engine) happens only for
     * isFirstRun; the rest cancels tasks, disposes controllers and timers and nulls fields.
     */
    override fun onDispose() {
        if (AppWindow.debug) {
            Log.d("YoWindow.dispose(), this=$this")
        }


        if (!this.preloadStarted) {
            super.onDispose()
            return
        }

        if (isFirstRun) {
            this.engine!!.glSurface().threadController.requestStop(true)

            this.glModel.location.onChange.remove(locationChangeListener)
            this.glModel.dispose()
        }

        (this.locationTask ?: null)?.cancel()
        this.locationTask = null

        (this.landscapeTask ?: null)?.cancel()
        this.landscapeTask = null

        (this.splashAd ?: null)?.dispose()
        this.splashAd = null

        (bannerController ?: null)?.dispose()
        bannerController = null

        (interstitialController ?: null)?.dispose()
        interstitialController = null

        (nativeInterstitialController ?: null)?.dispose()
        nativeInterstitialController = null

        // Guarded because accelerometerController is lateinit, and reading it before afterPreload
        // assigned it would throw.
        if (this.isLoadFinished) {
            accelerometerController.onShake.remove(shakeListener)
            accelerometerController.setEnabled(false)
        }

        // Lazily created helpers are disposed through their mirror fields, so a helper that was
        // never built is not created here.
        createdHomeController?.dispose()
        createdHomeController = null


        createdWeatherLoader?.dispose()
        createdWeatherLoader = null

        createdTransitionManager?.dispose()
        createdTransitionManager = null

        overlayController?.release()
        overlayController = null

        YoModel.licenseManager.onChange.remove(licenseChangeListener)

        // The random landscape listener is removed only if attached, since onPause may already
        // have removed it.
        listOf(HostApp.getInstance().landscapeManager.randomController).forEach { it: RandomLandscapeController ->
            if (it.onSwitch.hasListener(this.randomLandscapeListener)) {
                it.onSwitch.remove(this.randomLandscapeListener)
            }
        }

        listOf(Options.read).forEach {
            if (it.onChange.hasListener(optionsChangeListener)) {
                it.onChange.remove(optionsChangeListener)
            }
        }

        // The engine is disposed after every controller that could still post to it has been
        // released.
        if (this.isFirstRun) {
            this.engine!!.dispose()
        }

        if (this.isActive) {
            soundManager.release()
        }
        refreshTimer.onTick.remove(refreshTimerListener)
        refreshTimer.stop()

        resetTimer.onTick.remove(resetTimerListener)
        resetTimer.stop()

        // The leak check is queued on the main thread controller instead of running inline during
        // disposal.
        this.checkLeaks()
        super.onDispose()
    }

    /**
     * Re-reads the parallax mode whenever options change.
     */
    private val optionsChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            updateAccelerometer()
        }
    }

    private fun checkLeaks() {
        Threads.mainController().enqueue(DisposeDiagnosticsTask)
    }


    abstract fun requestPermissions(permissions: Array<String>, callback: PermissionCallback)

    /**
     * Discards the server digest of each stored location, then commits once with apply().
     */
    private fun discardDigests() {
        Log.d("YoWindow.discardDigestsForAllLocations()...");
        val collection = LocationInfoCollection.getMap()
        for ((_, locationInfo) in collection) {
            val info = locationInfo.serverInfo;
            Log.d("digest discarded: ${info.id}, ${info.name}")
            info.discardDigest();
        }
        LocationInfoCollection.apply()
    }

    /**
     * Main thread only. A close without a matching open would drive the counter to -1; that is
     * reported and reset to 0. The closed signal always fires, but the pause release is posted to
     * the GL thread only for isFirstRun, and apply=false skips it for opens that did not request a
     * pause.
     */
    fun afterNativeWindowClosed(apply: Boolean = true) {
        if (AppWindow.debug) {
            Log.d("YoWindow.afterNativeWindowClosed(), nativeWindowCounter=$nativeWindowCounter")
        }
        Platform.get().mainThreadController().checkThread()
        nativeWindowCounter--
        if (nativeWindowCounter < 0) {
            val count = nativeWindowCounter
            ErrorReporter.setInt("nativeWindowCounter", count)
            ErrorReporter.logException(IllegalStateException("nativeWindowCounter < 0"))
            nativeWindowCounter = 0
        }
        this.nativeWindowClosedSignal.dispatch(null)
        if (!this.isFirstRun) {
            return
        }
        this.glThreadController.post(NativeWindowCloseTask(apply, this))
    }

    /**
     * Every intent clears the hold; a widget launch sets it to now + 300000 ms (five minutes),
     * during which loadStaleWeather returns early. Example: widget launch at t, resume at t + 2
     * min skips stale checks, resume at t + 6 min clears the hold and checks.
     */
    fun onIntentReceived(intent: Intent) {
        this.nextRefreshTime = -1L
        if (LaunchIntent.isWidgetLaunch(intent)) {
            this.nextRefreshTime = Clock.now() + 300000L
        }
    }


    /**
     * A remote timeout of -1 disables the check, and an unset download time skips it. Example:
     * timeout 600 s and a download 700000 ms ago gives 600000 < 700000, so current weather
     * reloads.
     */
    private fun loadCurrentIfStale() {
        val timeoutSec = HostApp.getInstance().remoteConfig.getWeatherTimeout("current")
        if (timeoutSec == -1L) return

        val weather = glModel.location.weather!!.current
        val now = Clock.now()
        if (Clock.isUnset(weather.downloadGmt)) return
        val lifetime = now - weather.downloadGmt
        if (timeoutSec * 1000 < lifetime) {
            weather.loadWeather(false, true, false)
        }
    }

    /**
     * Same rule as loadCurrentIfStale, but for the forecast, measured from its long-term download
     * time.
     */
    private fun loadForecastIfStale() {
        val timeoutSec = HostApp.getInstance().remoteConfig.getWeatherTimeout("forecast")
        if (timeoutSec == -1L) return

        val weather = glModel.location.weather!!.forecast
        val now = Clock.now()
        if (Clock.isUnset(weather.downloadLongtermGmt)) return
        val lifetime = now - weather.downloadLongtermGmt
        if (timeoutSec * 1000 < lifetime) {
            weather.loadWeather(false, true, false)
        }
    }

    /**
     * Main thread only; false until loading has finished, because gameController is lateinit and
     * assigned in afterPreload.
     */
    val isReadyToDisplay: Boolean
        get() {
            Threads.mainController().checkThread()
            if (!this.isLoadFinished) return false
            return gameController.isReady()
        }

    /**
     * A null id is ignored, and content-prefixed ids throw unless the config supports them. The
     * model selects the landscape at once and native ids are remembered, but the task start is
     * posted to the GL thread, where startLandscapeTask reuses a running task for the same id.
     */
    fun openLandscape(str: String?, doPutToPlaylist: Boolean) {
        ThreadCheck.assertThread()
        if (!this.isGlReady) {
            throw IllegalStateException("still preloading")
        }
        if (str == null) {
            return
        }
        if (!AppConfig.supportsContentLandscapes && str.startsWith("content")) {
            throw IllegalArgumentException("content landscape is NOT supported at this level")
        }
        glModel.location.mainSelectLandscape(str)
        if (NativeLandscapeIds.isNative(str)) {
            Prefs.rememberNativeLandscape(str)
        }
        this.glThreadController.post(object : Runnable {
            override fun run() {
                if (isDisposed) {
                    return
                }
                startLandscapeTask(str, doPutToPlaylist)
            }
        })
    }

    private fun startBannerController() {
        val controller = BannerController(this).also { it.start() }
        bannerController = controller
    }

    /**
     * Applies the stored parallax mode to the accelerometer.
     */
    private fun updateAccelerometer() {
        accelerometerController.setMode(Prefs.parallaxMode())
    }

    /**
     * Called on license change: pushes the limited day count, then invalidates the stage on the GL
     * thread.
     */
    private fun invalidateStage() {
        updateLimitedDays()
        glThreadController.post(object : Runnable {
            override fun run() {
                if (isDisposed) {
                    return
                }
                engine!!.stageController().invalidate()
            }
        })
    }

    /**
     * The request is recorded and the pending flag cleared first. With a native splash available
     * the native dialog opens and markShown is not called; otherwise the regular interstitial is
     * shown and marked shown.
     */
    private fun showInterstitialAd() {
        AdPrefs.markRequested()
        adPending = false
        if ((YoModel.ad.nativeSplashOwner as NativeSplashOwner).isAvailable()) {
            ensureNativeInterstitialController().openDialog(adCallback)
            return
        }

        ensureInterstitialController().showYoInterstitial(adCallback)
        AdPrefs.markShown()
    }

    private fun ensureInterstitialController(): InterstitialController {
        var controller = interstitialController
        if (controller == null) {
            controller = InterstitialController(this)
            interstitialController = controller
        }
        return controller
    }

    /**
     * Casts the fragment to MainFragment, which throws ClassCastException for any other fragment;
     * the controller is created once and reused.
     */
    fun ensureNativeInterstitialController(): NativeInterstitialController {
        val activity = fragment as MainFragment
        var controller = nativeInterstitialController
        if (controller == null) {
            controller = NativeInterstitialController(activity)
            nativeInterstitialController = controller
        }
        return controller
    }

    /**
     * Created on first call and reused afterwards.
     */
    fun ensurePanelController(): PanelController {
        var controller = panelController
        if (controller == null) {
            controller = PanelController(this)
            panelController = controller
        }
        return controller
    }

    /**
     * Created on first call and reused; onDispose releases it.
     */
    fun ensureOverlayController(): OverlayController {
        var controller = overlayController
        if (controller == null) {
            controller = OverlayController(this)
            overlayController = controller
        }
        return controller
    }

    /**
     * True when no display time is stored or the remote timeout has passed. Example: timeout 30 s,
     * display at D, so timed out from D + 30001 ms.
     */
    fun isDisplayTimedOut(): Boolean {
        val remoteConfig = HostApp.getInstance().remoteConfig
        val now = Clock.now()
        val timeoutSec = remoteConfig.getLong("psi_display_timeout_sec")
        val startupTime = AdPrefs.displayTime()
        return Clock.isUnset(startupTime) || now > startupTime + timeoutSec * 1000
    }

    /**
     * A missing uiAtlas is only reported, while a landscape without info throws. A cancelled
     * preload clears the callback, disposes the start task and returns before touching the engine.
     */
    override fun onGlReady() {
        val createStartTask = startTask as MainPreloadTask
        if (uiAtlas == null) {
            Log.w("uiAtlas is null")
            ErrorReporter.logException(IllegalStateException("uiAtlas is null"))
        }
        val landscape = createStartTask.landscape
        if (landscape.info == null) {
            throw IllegalStateException("landscape.info is null, landscape=" + landscape + ", landscape.isDisposed()=" + landscape.isDisposed + ", landscape.isInitialised()=" + landscape.isInitialised())
        }

        val isPreloadCancelled = createStartTask.isCancelled


        createStartTask.onFinishCallback = null
        if (isPreloadCancelled) {
            createStartTask.dispose()
            startTask = null
            if (AppWindow.debug) {
                Log.d("YoWindow.afterPreload(), isPreloadCancelled")
            }
            return
        }

        // Stopping before attach means the pause is counted in pauseCount, so the replay below
        // applies it.
        if (this.isStopped) {
            stopContent()
        }

        this.engine!!.attach(createStartTask)

        val landscapeController = this.engine!!.stageController().landscapeController()
        // Replays pauses gathered before GL was ready; from here adjustPauseCount applies pauses
        // to the controller directly.
        var i = 0
        while (i < pauseCount) {
            landscapeController.pause()
            i++
        }

        val moment = this.glModel.momentModel.moment

        val settingsState = this.momentState
        val newLocalDay = settingsState.localDay
        val timeLocalTime = settingsState.localTime
        if (newLocalDay != 0L) {
            moment.setLocalDay(newLocalDay)
        }
        if (timeLocalTime != 0L) {
            moment.setLocalTime(timeLocalTime)
        }
        moment.apply()
        // The location listener is added only after the moment is applied, then the GL queue is
        // flushed.
        this.glModel.location.onChange.add(locationChangeListener)
        this.glThreadController.queue().flush()
        subscribeToLocationChanges()

        onLandscapeLoaded()


        // Posted to the main thread so the landscape matching the selected location is loaded
        // after this setup finishes.
        Threads.mainController().postFunction {
            if (isDisposed) return@postFunction
            reloadLandscape(false)
        }

        createStartTask.dispose()
        startTask = null
    }

    override fun beforeStart() {
    }

    /**
     * An expired widget hold is cleared first, so stale weather loads again. The landscape reload
     * also re-attaches the random listener that onPause removed.
     */
    override fun onResume() {
        if (nextRefreshTime != -1L && Clock.now() > nextRefreshTime) {
            nextRefreshTime = -1L
        }
        if (this.isLoadFinished) {
            loadStaleWeather()
        }
        if (this.isGlReady) {
            reloadLandscape(false)
        }
    }

    /**
     * The start task hears about window start even during preload; content starts only once GL is
     * ready and the window is not disposed.
     */
    override fun onStartHook() {
        val currentStartTask = startTask
        if (currentStartTask != null) {
            currentStartTask.onWindowStart()
        }
        if (!this.isGlReady || this.isDisposed) {
            return
        }
        this.startContent()
    }

    /**
     * Mirrors onStartHook: the start task is told first, and content stops only when GL is ready
     * and the window is alive.
     */
    override fun onStopHook() {
        val currentStartTask = startTask
        if (currentStartTask != null) {
            currentStartTask.onWindowStop()
        }
        if (!this.isGlReady || this.isDisposed) {
            return
        }
        this.stopContent()
    }

    /**
     * Detaches random switching so it cannot reload the landscape while paused; reloadLandscape
     * re-attaches it when not paused.
     */
    override fun onPause() {

        for (item in arrayOf(HostApp.getInstance().landscapeManager.randomController)) {
            if (item.onSwitch.hasListener(randomLandscapeListener)) {
                item.onSwitch.remove(randomLandscapeListener)
            }
        }
    }

    /**
     * Restarts both one-minute timers from zero.
     */
    fun restartTimers() {
        refreshTimer.reset()
        refreshTimer.start()
        resetTimer.reset()
        resetTimer.start()
    }

    /**
     * Runs on the GL thread and adds pauseListener to the stage view, so its state changes reach
     * stageSignal.
     */
    private fun subscribeToLocationChanges() {
        engine!!.glThread().execute(object : Runnable {
            override fun run() {
                if (isDisposed) {
                    return
                }
                engine!!.host().stageView().addStateListener(pauseListener)
            }
        })
    }


    fun openNativeWindow() {
        this.beforeNativeWindowOpen()
    }

    /**
     * Main thread only. The counter and signal change at once, and the pause is posted to the GL
     * thread; with requestPause false only the counter changes, so the matching
     * afterNativeWindowClosed should pass apply=false to keep pauses balanced.
     */
    fun beforeNativeWindowOpen(requestPause: Boolean = true) {
        if (AppWindow.debug) {
            Log.d("YoWindow.beforeNativeWindowOpen(), myNativeWindowCounter=$nativeWindowCounter")
        }
        Platform.get().mainThreadController().checkThread()
        nativeWindowCounter++
        this.nativeWindowOpenSignal.dispatch(null)
        this.glThreadController.post(object : Runnable {
            override fun run() {
                if (AppWindow.debug) {
                    Log.d("YoWindow.beforeNativeWindowOpen(), before requestPause()")
                }
                if (this@YoWindow.isDisposed) {
                    return
                }
                if (requestPause) {
                    adjustPauseCount(1)
                }
            }
        })
    }

    fun closeNativeWindow() {
        this.afterNativeWindowClosed()
    }

    /**
     * Skipped in tests. A "#random" mapping with the window not paused keeps the random listener
     * attached and calls seeCurrent; otherwise the listener is detached. A pending reload flag on
     * the resolved info is consumed once and passed, with requestPause, to applyLocationChange on
     * the GL thread, but only for isFirstRun.
     */
    fun reloadLandscape(requestPause: Boolean) {
        if (DebugFlags.unitTest || DebugFlags.uiTest) {
            return
        }
        val host = HostApp.getInstance()
        val locationId = host.model.locationManager.selectedId
        val landscapeManager = host.landscapeManager
        val landscapeId = landscapeManager.findLandscapeIdForLocationId(locationId)
        val randomLandscapeController = landscapeManager.randomController
        val isRandom = "#random" == landscapeId
        val isCurrentRandom = randomLandscapeController.onSwitch.hasListener(randomLandscapeListener)
        if (isRandom && !isPaused) {
            if (!isCurrentRandom) {
                randomLandscapeController.onSwitch.add(randomLandscapeListener)
            }
            randomLandscapeController.seeCurrent()
        } else if (isCurrentRandom) {
            randomLandscapeController.onSwitch.remove(randomLandscapeListener)
        }

        val resolvedLandscapeId = landscapeManager.resolveLandscapeId(landscapeId)
        var doPutToPlaylist = false
        val info = LandscapeInfoCollection.get(resolvedLandscapeId)
        if (info != null) {
            doPutToPlaylist = info.isReloadPending
            if (doPutToPlaylist) {
                info.isReloadPending = false
            }
        }

        if (!isFirstRun) return
        this.glThreadController.postFunction {
            if (isDisposed) return@postFunction

            applyLocationChange(locationId, resolvedLandscapeId, doPutToPlaylist, requestPause)
        }
    }


    /**
     * The counter must be zero or this reports and throws. Example: count 2 sets the counter to 2
     * and posts one request that pauses twice; each later afterNativeWindowClosed releases one.
     */
    fun beginNativeWindows(count: Int) {
        val current = this.nativeWindowCounter
        if (current != 0) {
            ErrorReporter.putInt("myNativeWindowCounter", current)
            throw IllegalStateException("myNativeWindowCounter is not 0")
        }
        nativeWindowCounter = count
        this.nativeWindowOpenSignal.dispatch(null)
        this.glThreadController.post(PauseRequestTask(count, this@YoWindow))
    }

    fun resetSignal() = this.resetSignal.dispatch(null)

    private val licenseChangeListener = object : EventListener<Any> {
        override fun onEvent(e: Any?) {
            if (isDisposed) return
            invalidateStage()
        }
    }

    /**
     * Clears locationTask only if it is this task. Cancelled or failed tasks stop there; otherwise
     * the model selects the location on the GL thread and the normalized id is handed to
     * SelectLocationTask on the main thread.
     */
    private val locationTaskListener = object : Task2.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as LocationSelectTask
            if (task === locationTask) {
                locationTask = null
            }

            if ((task).isCancelled) return
            if (task.error != null) return

            glThreadController.queue().flush()
            glModel.location.select(task.locationId, null)
            val landscapeId = LocationId.normalizeId((task).locationId)

            Platform.get().mainThreadController().postFunction(SelectLocationTask(landscapeId))
        }
    }

    fun setAdPending(pending: Boolean) {
        adPending = pending
    }

    /**
     * The count is read on the calling thread and applied on the GL thread.
     */
    private fun updateLimitedDays() {
        val daysCount = YoModel.licenseManager.limitedDaysCount
        glThreadController.postFunction {
            if (isDisposed) return@postFunction

            glModel.momentModel.weatherController.setLimitedDaysCount(daysCount)
        }
    }

    /**
     * Accelerometer, timers, renderer and GL surface resume on the calling thread; then the GL
     * thread removes the single pause added by stopContent and sets play.
     */
    private fun startContent() {
        if (AppWindow.debug) {
            Log.d("YoWindow.startContent()")
        }
        this.accelerometerController.setEnabled(true)
        this.startRefreshTimer()
        this.startResetTimer()
        (this.engine!!.stageController().requireStage().renderer as StageRenderer).setPaused(false)
        this.engine!!.glSurface().onResume()
        this.glThreadController.post(object : Runnable {
            override fun run() {
                if (this@YoWindow.isDisposed) return
                adjustPauseCount(-1)
                this@YoWindow.glModel.setPlay(true)
            }
        })
    }

    /**
     * The accelerometer stops at once. The GL thread adds one pause and stops play, then posts
     * PauseStageTask back to the main thread, which pauses surface and renderer only if isPaused
     * still holds when it runs.
     */
    private fun stopContent() {
        if (AppWindow.debug) {
            Log.d("YoWindow.stopContent()")
        }
        this.accelerometerController.setEnabled(false)
        this.glThreadController.post(object : Runnable {
            override fun run() {
                if (this@YoWindow.isDisposed) return
                if (AppWindow.debug) {
                    Log.d("YoWindow.stopContent(), before requestPause()")
                }
                adjustPauseCount(1)
                this@YoWindow.glModel.setPlay(false)
                Platform.get().mainThreadController().post(PauseStageTask(this@YoWindow))
            }
        })
    }

    /**
     * Does nothing while a widget-launch hold is active.
     */
    private fun loadStaleWeather() {
        if (nextRefreshTime != -1L) return
        loadCurrentIfStale()
        loadForecastIfStale()
    }


    /**
     * Reacts only to home or info deltas, and not while a location task is running, since that
     * task's finish listener triggers its own reload.
     */
    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (isDisposed) return
            val delta = (e as DeltaEvent).delta as LocationDelta
            if (!(delta.home || delta.info) || locationTask != null) return
            Platform.get().mainThreadController().post(ReloadLandscapeTask(this@YoWindow))
        }
    }

    /**
     * Runs on the GL thread. If the selected home differs from the in-flight or current location,
     * it selects that location and stops. If a location task is still running, it waits. Otherwise
     * it compares normalized ids of the in-flight or current landscape and the target. Example:
     * "a" versus "a" with reload false starts nothing.
     */
    private fun applyLocationChange(
        selectedHomeId: String,
        landscapeId: String,
        reload: Boolean,
        doPutToPlaylist: Boolean,
    ) {
        val homeId = glModel.location.id
        val taskHomeId = if (locationTask != null) locationTask!!.locationId else homeId
        val isSameHomeId = taskHomeId == selectedHomeId
        if (!isSameHomeId) {
            selectLocation(selectedHomeId, doPutToPlaylist)
            return
        }

        if (locationTask != null) {
            return
        }

        var isChanged = reload
        var currentLandscapeId =
            engine!!.stageController().gl().currentLandscapeInfo.id
        val landscapeTask = this.landscapeTask
        if (landscapeTask != null) {
            currentLandscapeId = landscapeTask.landscapeId
        }
        if (!isChanged) {
            val currentNormalizedId = LandscapeInfo.normalizeId(currentLandscapeId)
            val landscapeNormalizedId = LandscapeInfo.normalizeId(landscapeId)
            isChanged = currentNormalizedId != landscapeNormalizedId
        }
        if (isChanged) {
            startLandscapeTask(landscapeId, doPutToPlaylist)
        }
    }

    // A positive count pauses the landscape, a negative one resumes it
    private fun adjustPauseCount(count: Int) {
        // Calls pause() or resume() |count| times only when GL is ready, but pauseCount always
        // changes. Example: count -1 calls resume() once and lowers pauseCount by 1.
        if (isGlReady) {
            val landscapeController =
                (this.engine!!.stageController().landscapeController())
            for (i in 0 until abs(count)) {
                if (count > 0) {
                    landscapeController.pause()
                } else {
                    landscapeController.resume()
                }
            }
        }
        pauseCount += count
    }

    /**
     * Restarts the one-minute reset timer from zero.
     */
    private fun startResetTimer() {
        resetTimer.reset()
        resetTimer.start()
    }

    /**
     * Each tick dispatches homeSignal; for isFirstRun it also posts SelectHomeTask to the GL
     * thread, which selects "#home".
     */
    private val resetTimerListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            Log.d("onResetToHomeTick")
            homeSignal.dispatch(null)
            if (!isFirstRun) {
                return
            }
            glThreadController.post(SelectHomeTask(this@YoWindow))
        }
    }

    /**
     * On each tick, first-run windows post GoLiveTask so the moment returns to live time.
     */
    private val refreshTimerListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (!isFirstRun) {
                return
            }
            glThreadController.post(GoLiveTask(this@YoWindow))
        }
    }

    /**
     * Each random switch reloads the landscape for the selected location.
     */
    private val randomLandscapeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            Log.d("onRandomLandscapeChange(), currentId=" + HostApp.getInstance().landscapeManager.randomController.currentId)
            reloadLandscape(false)
        }
    }

    /**
     * Only in debug builds and while the app is not finishing, it logs and reports bitmaps left in
     * BitmapManager and any remaining RsBitmap requests after disposal.
     */
    private object DisposeDiagnosticsTask : () -> Unit {

        override fun invoke() {
            if (!DebugFlags.isDebug || HostApp.getInstance().isFinishing()) return

            val bitmapRemaining = BitmapManager.hasItems()

            if (bitmapRemaining) {
                val bitmapRemainingString =
                    "\n        BitmapManager...\n        ${BitmapManager.dump()}\n        ".trimIndent()
                Log.d(bitmapRemainingString)
                ErrorReporter.setString("items", BitmapManager.dump())
                Log.w("YoWindow.dispose() Items left in BitmapManager")
            }
            val buffersRemaining = RsBitmap.totalRequested > 0L
            if (buffersRemaining) {
                val rsBitmapKeys = RsBitmap.keys
                val buffersRemainingString =
                    "\n        RsBitmap.keys...\n        ${rsBitmapKeys.dump()}\n        ".trimIndent()
                Log.d(buffersRemainingString)
                ErrorReporter.setString("buffers", rsBitmapKeys.dump())
                Log.w("YoWindow.dispose() Pixel buffers left in memory.")
            }
        }

    }

    /**
     * Forwards every stage state change to handleWindowStateChange, whatever the force flag.
     */
    private val pauseListener = object : StageView.StateListener {
        override fun onStateChange(force: Boolean) {
            handleWindowStateChange()
        }

    }

    /**
     * Hops to the main thread so stageSignal listeners never run on the GL thread.
     */
    private fun handleWindowStateChange() {
        Platform.get().mainThreadController().enqueue {
            if (isDisposed) return@enqueue
            stageSignal.dispatch(null)
        }
    }

    /**
     * Skips the pause if the window was disposed, or is no longer paused, when this runs on the
     * main thread.
     */
    private inner class PauseStageTask(private val window: YoWindow) : Runnable {
        override fun run() {
            if (window.isDisposed) return
            if (!window.isPaused) return

            window.engine!!.glSurface().onPause()
            val stageController = window.engine!!.stageController()
            stageController.requireStage().renderer.setPaused(true)
        }
    }

    /**
     * With apply false it does nothing, matching an open that did not request a pause.
     */
    private inner class NativeWindowCloseTask(private val apply: Boolean, private val window: YoWindow) :
        Runnable {
        override fun run() {
            if (!this.apply) {
                return
            }
            window.adjustPauseCount(-1)
        }
    }

    /**
     * Disposes the task whatever its outcome, then clears the window's field only if it still
     * points to this task.
     */
    private inner class OpenLandscapeFinishListener(
        private val task: OpenLandscapeTask,
        private val window: YoWindow
    ) : Task2.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            task.dispose()
            if (this.window.landscapeTask === task) this.window.landscapeTask = null
        }
    }

    /**
     * Applies the whole count from beginNativeWindows in one call.
     */
    private inner class PauseRequestTask(private val count: Int, private val window: YoWindow) : Runnable {
        override fun run() {
            Log.d("requesting pause, count=" + this.count)
            this.window.adjustPauseCount(this.count)
        }
    }

    /**
     * Posted from locationChangeListener; does nothing after disposal.
     */
    private inner class ReloadLandscapeTask(private val window: YoWindow) : Runnable {
        override fun run() {
            if (this.window.isDisposed) {
                return
            }
            this.window.reloadLandscape(false)
        }
    }

    /**
     * Runs on the main thread: selects the id in the location manager, marking it as home when it
     * equals HOME_ID, applies, then reloads the landscape.
     */
    private inner class SelectLocationTask(private val locationId: String) : () -> Unit {
        override fun invoke() {
            val host = HostApp.getInstance()
            val model = host.model
            val locationManager = model.locationManager
            val isHome = LocationManager.HOME_ID == this.locationId
            locationManager.selectLocation(this.locationId, isHome)
            locationManager.apply()
            reloadLandscape(false)
        }
    }

    /**
     * Runs on the GL thread, as selectLocation requires, and never persists the task.
     */
    private inner class SelectHomeTask(private val window: YoWindow) : Runnable {
        override fun run() {
            window.selectLocation("#home", false)
        }
    }

    /**
     * Posted to the GL thread, where the moment model lives.
     */
    private inner class GoLiveTask(private val window: YoWindow) : Runnable {
        override fun run() {
            window.glModel.momentModel.momentController.goLive()
        }
    }

    private val shakeListener = object : EventListener<Any> {
        override fun onEvent(e: Any?) {
            Log.d("onShake()")
        }
    }

    /**
     * Loads current weather, then reposts itself to the GL thread after 5000 ms; the disposed
     * check ends the loop.
     */
    private inner class WeatherRefreshTask(private val weather: LocationWeather, private val window: YoWindow) :
        Runnable {
        override fun run() {
            if (window.isDisposed) return
            val weatherCurrent = this.weather.current
            weatherCurrent.loadWeather(true)
            this.window.glThreadController.postDelayed({ run() }, 5000L)
        }
    }

    private fun startRefreshTimer() {
        refreshTimer.reset()
        refreshTimer.start()
    }

    /**
     * A JVM static field; when true, loadWeatherData starts the repeating current-weather refresh.
     */
    companion object {
        @JvmField
        var testMode = false
    }
}
