/*
 * Drives app startup: it waits three dispatcher passes, starts sound and the host load, then
 * creates the GL surface view, picks the first location and starts ads and consent services.
 * Control flows doInit → afterIdleWait → HostApp.startLoad → completePreload, which runs
 * setupSurfaceView, selectInitialLocation and startPostLoadServices in that order. Every way of
 * choosing a location ends in loadLandscape: the moment's location, the selected one, or
 * auto-detection by geolocation (optionally after a permission dialog) or by IP. GL-side work in
 * glOnLocationKnown is reached either from the surface-created listener or from loadLandscape, and
 * the isLocationKnown and isGlLocationKnown flags keep it from running twice.
 */
package app.preload

import android.widget.RelativeLayout
import ads.AdController
import app.host.HostApp
import app.landscape2.LandscapeSurfaceView
import app.main.IntentUtils
import app.window.AppWindow
import app.window.GlViewHost
import app.window.LaunchTask
import appmodel.Model
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import core.Analytics
import core.DebugFlags
import base.Threads
import core.ErrorReporter
import core.Log
import gl.GlHost
import locationpermissions.LocationPermissions
import permission.PermissionCallback
import prefs.Prefs
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ParallelTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import sound.SoundManager
import ads.NativeSplashOwner
import splash.PsiTask
import splash.SplashFactory
import common.Diagnostics
import text.BoolText
import theme.UiTheme
import timing.Clock
import util.Connectivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.GeoLocationRequestTask
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

class MainPreloadTask(override val window: YoWindow): LaunchTask(window) {
    /**
     * Set only in setupSurfaceView, so reading it before completePreload has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var glSurfaceView: LandscapeSurfaceView
    /**
     * Non-null from setupSurfaceView until the first surface-created handling finishes it; a null
     * value there means the callback came a second time.
     */
    private var surfaceCreatedTask: Task? = null
    /**
     * Attached in createIpLocationTask to the location manager's pending IP detection task; the
     * casts assume every event is a TaskEvent from a LocationInfoDownloadTask, and a null info is
     * passed on unchanged.
     */
    private val myIpLocationListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val task = (event as TaskEvent).task as LocationInfoDownloadTask
            onFirstLocationKnown(task.info)
        }
    }
    /**
     * Used by downloadLocationInfo; a cancelled or failed download falls back to the location
     * already selected, otherwise the downloaded id is selected before its landscape is loaded.
     */
    private val myFirstLocationListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val task = (event as TaskEvent).task as LocationInfoDownloadTask
            val locationManager = HostApp.getInstance().model.locationManager
            task.onFinishSignal.remove(this)
            if (task.isCancelled || task.error != null) {
                val selectedId = locationManager.selectedId
                loadLandscape(selectedId)
                return
            }
            val info = checkNotNull(task.info)
            val locationId = info.id
            locationManager.selectLocation(locationId)
            loadLandscape(locationId)
        }
    }
    /**
     * Created in afterIdleWait and finished by completePreload once the host load callback has
     * run.
     */
    private lateinit var hostLoadedTask: ParallelTask
    /**
     * Initialized only when createGeoLocationTask decides to ask for location permission, and
     * finished when the permission result arrives.
     */
    private lateinit var firstLocationPermissionTask: ParallelTask

    /** The first location is known (set by loadLandscape); on the GL side once glOnLocationKnown ran. */
    private var isLocationKnown = false
    /**
     * Set once by glOnLocationKnown; a later call with the flag already set is reported as an
     * error and ignored.
     */
    private var isGlLocationKnown = false

    /** True while the first location-permission dialog is open. */
    private var isPermissionPending = false

    private fun setPermissionPending(value: Boolean) {
        isPermissionPending = value
    }

    init {
        name = "MainActivity.preload task"
    }

    /**
     * The empty ParallelTask is only a timer: it is finished by the innermost of three nested
     * posts, so afterIdleWait runs three dispatcher passes later. If this task is cancelled first,
     * it is never finished.
     */
    override fun doInit() {
        val task = ParallelTask()
        task.setOnFinishCallbackFun { afterIdleWait(it) }
        add(task)
        // Let the dispatcher run three cycles before loading goes on
        Threads.get().post { Threads.get().post { Threads.get().post { if (!isCancelled) task.done() } } }
    }

    /**
     * The isInitialized check covers a finish before completePreload, when no surface view exists
     * yet and no listener was registered.
     */
    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        if (this::glSurfaceView.isInitialized) glSurfaceView.onSurfaceCreated.removeListener(surfaceCreatedListener)
    }

    /**
     * Depends on setupSurfaceView having run, since it wraps the surface view created there.
     */
    override fun createGlView(): GlViewHost {
        val host = GlHost(window)
        host.setSurfaceView(glSurfaceView)
        return host
    }

    override fun createUiTheme(): UiTheme {
        return UiTheme(window.glView.stage.uiManager)
    }

    /**
     * Runs only when the idle wait succeeded. The host load callback does nothing once this task
     * is cancelled, so hostLoadedTask then stays unfinished.
     */
    private fun afterIdleWait(event: TaskEvent) {
        if (event.task.isSuccess) {
            initSound()
            hostLoadedTask = ParallelTask()
            add(hostLoadedTask)
            HostApp.getInstance().startLoad(object : Runnable {
                override fun run() {
                    if (isCancelled) return
                    completePreload()
                }
            })
        }
    }

    /**
     * Unregisters itself first so it handles a single surface creation, then hands the GL thread
     * controller to the window before initialize(). If loadLandscape already ran, the GL side
     * learns the location here. The surface task is finished later from the dispatcher queue, and
     * is skipped when cancelled or already cleared.
     */
    private val surfaceCreatedListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            glSurfaceView.onSurfaceCreated.removeListener(this)
            if (AppWindow.debug) Log.debug("window.preload.onGLSurfaceCreated()")
            Log.debug(Diagnostics.describe())
            window.glThreadController = glSurfaceView.threadController
            initialize()
            if (isLocationKnown) {
                glOnLocationKnown()
            }
            val dispatcher = Threads.get()
            dispatcher.enqueue {
                if (surfaceCreatedTask == null) {
                    Log.warn("onGLSurfaceCreated() called for the second time")
                    return@enqueue
                }
                if (isCancelled) return@enqueue
                surfaceCreatedTask?.done()
                surfaceCreatedTask = null
            }
        }
    }

    /**
     * Auto-detection needs Play Services reporting SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED,
     * plus a network. Without them only role 3 falls back to IP detection. For example, role 1
     * with no network returns null, and onFirstLocationMissing then calls
     * onFirstLocationKnown(null).
     */
    private fun createLocationAutoDetectTask(): Task? {
        val a = Analytics.instance
        a.logEvent("create_location_autodetect_task", null)
        val context = window.context
        val googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if ((googleAvailable != ConnectionResult.SUCCESS && googleAvailable != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
            || !Connectivity.isNetworkAvailable(context)) {
            val s = window.role
            if (s == 3) {
                return createIpLocationTask()
            }
            a.logEvent("location_detection_unavailable", null)
            return null
        }
        a.logEvent("location_detection_available", null)
        return createGeoLocationTask()
    }

    /**
     * Must run on the dispatcher thread. It records the location, marks it known and adds a
     * restartable watcher task for the landscape load. On a first run the GL side is told through
     * the GL thread queue, and this is skipped if the task has finished by then.
     */
    private fun loadLandscape(locationId: String) {
        Threads.get().checkThread()
        // set landscape and wait for completion
        this.locationId = locationId
        isLocationKnown = true
        mainLoadLandscapeTask = ParallelTask()
        mainLoadLandscapeTask.name = "Load Landscape watcher"
        mainLoadLandscapeTask.isRestartAllowed = true
        add(mainLoadLandscapeTask)
        mainLoadLandscapeTask.start()
        val landscapeManager = HostApp.getInstance().landscapeManager
        val foundId = landscapeManager.findLandscapeIdForLocationId(locationId)
        // A random landscape id is noted with seeCurrent before resolveLandscapeId turns it into a
        // concrete landscape id.
        if (foundId == "#random") {
            landscapeManager.randomController.seeCurrent()
        }
        landscapeId = landscapeManager.resolveLandscapeId(foundId)
        if (window.isFirstRun) {
            window.glThreadController.enqueue {
                if (this@MainPreloadTask.isFinished) return@enqueue
                this@MainPreloadTask.glOnLocationKnown()
            }
        }
    }

    /**
     * Base app preparation finished.
     */
    private fun completePreload() {
        // The surface view and its Surface Created task are set up before the location is chosen;
        // hostLoadedTask is finished only after the window has been told the host loaded.
        setupSurfaceView()
        selectInitialLocation()
        startPostLoadServices()
        window.onHostLoaded()
        hostLoadedTask.done()
    }

    /**
     * A splash ad is created for a free model when the remote config enables support_gdpr. The
     * early return below skips PSI, splash preparation and the banner for paid, trial,
     * ad-skipping, dev, test and debug builds.
     */
    private fun startPostLoadServices() {
        val momentState = window.momentState
        val remoteConfig = HostApp.getInstance().remoteConfig
        if (YoModel.isFree() &&
            remoteConfig.getBooleanParameter("support_gdpr")) {
            window.splashAd = SplashFactory.instance().create()
        }
        val with = YoModel.licenseManager
        if (!with.isFree || with.isTrial
            || DebugFlags.skipAds || DebugFlags.isDevBuild || Model.isTestBuild || DebugFlags.isDebug
        ) {
            return
        }
        // PSI ads need role 1, PSI enabled remotely, no ad-free purchase, an enabled moment state,
        // a non-splash intent, an enabled ad controller and a timed-out display. The timeout is
        // set in seconds, so 5 becomes 5000 ms.
        if (window.role == 1 && remoteConfig.isPsiEnabled
            && !Prefs.isAdFree() && momentState.enabled
        ) {
            val intent = window.getActivity().intent
            if (!IntentUtils.isSplashIntent(intent)) {
                val adController = AdController.instance
                if (adController.isEnabled && window.isDisplayTimedOut()) {
                    window.setAdPending(true)
                    val psiLoadTimeoutSec = remoteConfig.getLongParameter("psi_load_timeout_sec")
                    val psiTask =
                        PsiTask(YoModel.ad.getNativeSplashOwner() as NativeSplashOwner)
                    psiTask.name = "psi"
                    psiTask.loadTimeoutMs = psiLoadTimeoutSec * 1000
                    add(psiTask, true)
                }
            }
        }
        // With a splash ad, the banner waits for its consent task to finish through
        // gdprFinishListener; without one, it is created immediately.
        val splashAd = window.splashAd
        if (splashAd != null) {
            splashAd.prepare()
            val gdprTask = splashAd.createTask()
            gdprTask.onFinishCallback = gdprFinishListener
            gdprTask.start()
        } else {
            window.initBanner()
        }
    }

    /**
     * Does nothing if the splash ad was cleared meanwhile. The log shows elapsed seconds, for
     * example 2500 ms logs 2.5.
     */
    private val gdprFinishListener = object : Task.OnFinishListener {
        override fun onFinish(event: TaskEvent) {
            if (window.splashAd == null) return
            val gdprTask = event.task
            val dt = Clock.now() - gdprTask.startMs
            Log.info("gdprTaskSec=" + dt / 1000f)
            window.initBanner()
        }
    }

    /**
     * The view fills its parent unless a debug override other than -1 gives a width or height in
     * pixels. The listener is added after the Surface Created task exists, so the callback always
     * finds a task to finish.
     */
    private fun setupSurfaceView() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val widthOverride = DebugFlags.overrideWidth
        if (widthOverride != -1) {
            params.width = widthOverride
        }
        val heightOverride = DebugFlags.overrideHeight
        if (heightOverride != -1) {
            params.height = heightOverride
        }
        val surfaceView = LandscapeSurfaceView(window)
        glSurfaceView = surfaceView
        if (DebugFlags.showRenderDebug) {
            surfaceView.renderer.setDebugTarget(window.debugTarget)
            surfaceView.setDebugFlags(3)
        }
        window.container.addView(surfaceView, params)
        val surfaceCreatedTask = ParallelTask()
        surfaceCreatedTask.name = "Surface Created"
        surfaceCreatedTask.start()
        add(surfaceCreatedTask)
        this@MainPreloadTask.surfaceCreatedTask = surfaceCreatedTask
        surfaceView.onSurfaceCreated.add(surfaceCreatedListener)
    }

    /**
     * A location from the moment state takes priority and is resolved by download. Role 2 always
     * starts on home, and a home without a fixed id triggers auto-detection instead of a landscape
     * load.
     */
    private fun selectInitialLocation() {
        val locationManager = HostApp.getInstance().model.locationManager
        val momentId = window.momentState.locationId
        if (momentId != null) {
            downloadLocationInfo(momentId)
            return
        }
        val flavor = window.role
        if (flavor == 2) {
            locationManager.selectLocation("#home", true)
        }
        var locationId = locationManager.selectedId

        // No home location known yet, run auto-detection
        if ("#home" == locationId && locationManager.fixedHomeId == null) {
            onFirstLocationMissing()
            return
        }
        loadLandscape(locationId)
        // Select home again when the last start was more than two minutes ago
        val startTime = Prefs.getLastStartTime()
        if (startTime != 0L && Clock.now() - startTime > 2 * 60 * 1000) {
            locationManager.selectLocation("#home", true)
            locationManager.apply()
        }
    }

    /**
     * Starts IP detection only when no IP info exists and none is pending, so that
     * createIpLocationTask can find a result or a task. Without an auto-detect task it proceeds at
     * once with a null location.
     */
    private fun onFirstLocationMissing() {
        val model = HostApp.getInstance().model
        val locationManager = model.locationManager
        Log.info("onFirstLocationMissing(), locationManager.getIpLocationInfo()=" + locationManager.ipLocationInfo)
        if (locationManager.ipLocationInfo == null) {
            if (!locationManager.isIpLocationDetectTaskPending) {
                locationManager.startIpLocationDetectTask()
            }
        }
        val load = createLocationAutoDetectTask()
        if (load == null) {
            onFirstLocationKnown(null)
        } else {
            add(load, true)
        }
    }

    /**
     * A cached IP location is reported synchronously, and an empty ParallelTask is returned so the
     * caller still has a task to add. The !! throws if the cached info has no location id.
     */
    private fun createIpLocationTask(): Task? {
        val model = HostApp.getInstance().model
        val locationManager = model.locationManager
        val info = locationManager.ipLocationInfo
        if (info != null) {
            val locationId = info.locationId!!
            val locationInfo = LocationInfoCollection.get(locationId)
            onFirstLocationKnown(locationInfo)
            val parallelTask = ParallelTask()
            parallelTask.name = "App.createIpLocationDetectTask()"
            return parallelTask
        }
        val task = locationManager.ipLocationDetectTask
        if (task != null) {
            task.onFinishSignal.add(myIpLocationListener)
            return task
        }
        return null
    }

    /**
     * The permission task, when present, comes first, and the geolocation request is added after
     * it in "successive" mode with fast detection and a 5000 ms timeout. High accuracy requested
     * here is released in geoLocationListener.
     */
    private fun createGeoLocationTask(): Task {
        val task = CompositeTask()
        task.name = "GeoLocation auto-detect composite"
        val askPermission = !Prefs.getBoolean("pref_location_onboarding_seen", false) && Connectivity.permissionSupported
        if (askPermission) {
            firstLocationPermissionTask = ParallelTask()
            firstLocationPermissionTask.name = "App.myFirstLocationPermissionTask"
            task.add(firstLocationPermissionTask)
        }
        val geoLocationMonitor = HostApp.getInstance().model.locationManager.geoLocationMonitor
        geoLocationMonitor.requestHighAccuracy()
        val geoTask = GeoLocationRequestTask(geoLocationMonitor)
        geoTask.fastDetection = true
        geoTask.onFinishSignal.add(geoLocationListener)
        geoTask.timeoutMs = 5000L
        task.add(geoTask, false, "successive")
        // While the dialog is open the launch timer is stopped and the pending flag is set. The
        // callback finishes the permission task whatever the grant results are.
        if (askPermission) {
            firstLocationPermissionTask.start()
            val permissions = LocationPermissions.requiredPermissions()
            stopLaunchTimer()
            setPermissionPending(true)
            window.requestPermissions(permissions, object : PermissionCallback {
                override fun onResult(grantResults: IntArray) {
                    setPermissionPending(false)
                    firstLocationPermissionTask.done()
                }
            })
        }
        return task
    }

    /**
     * Releases the high accuracy requested in createGeoLocationTask. A cancelled request counts as
     * no location; otherwise geolocation is marked enabled only when online with location access,
     * and the possibly null info is passed on.
     */
    private val geoLocationListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val locationManager = HostApp.getInstance().model.locationManager
            val locationMonitor = locationManager.geoLocationMonitor
            locationMonitor.releaseHighAccuracy()
            val task = (event as TaskEvent).task as GeoLocationRequestTask
            if (task.isCancelled) {
                onFirstLocationKnown(null)
                return
            }
            Log.debug("onGeoLocationAutoDetectFinish()")
            locationManager.isGeoLocationEnabled = Connectivity.isOnline(window.context) && LocationPermissions.hasLocationAccess()
            val info = task.locationInfo
            onFirstLocationKnown(info)
        }
    }

    /**
     * The window is marked active before its sound manager is created.
     */
    private fun initSound() {
        window.isActive = true
        window.soundManager = SoundManager(window.context, "sound")
    }

    /**
     * Ignored once this task has finished, and reported if called twice. The weather loader and
     * the GL model location get the id from loadLandscape, and the landscape load finishes in the
     * select callback.
     */
    private fun glOnLocationKnown() {
        if (this.isFinished) {
            return
        }
        if (isGlLocationKnown) {
            ErrorReporter.instance.report(IllegalStateException("glOnLocationKnown() is already called"))
            return
        }
        isGlLocationKnown = true
        val loader = window.glView.waitScreenController.content.weatherLoader
        loader?.setLocationId(locationId)
        val location = window.glModel.location
        location.select(locationId, object : Runnable {
            override fun run() {
                if (this@MainPreloadTask.isFinished) return
                this@MainPreloadTask.finishLandscapeLoad()
            }
        })
    }

    /**
     * Throws if the selected GL location has no info. The sun is shown only on notable date 4,
     * with a visible landscape, for roles other than 2 and 3, and outside ad-skipping and dev
     * builds. The landscape is loaded before glWaitLocationSelection is finished.
     */
    private fun finishLandscapeLoad() {
        val location = window.glModel.location
        if (location.info == null) {
            throw RuntimeException("LocationInfo is null, locationId=${location.id}, resolvedLocationId=${location.resolvedId}")
        }
        val sky = landscapeContext.sky
        val s = window.role
        sky.setSunVisible(landscapeContext.data.day.isNotableDate(4) && landscapeContext.isVisible()
                && s != 3
                && s != 2
                && !DebugFlags.skipAds
                && !DebugFlags.isDevBuild
        )
        loadLandscape(landscapeId, false)
        glWaitLocationSelection.done()
    }

    /**
     * An unresolvable moment id throws. The moment id is selected, marked as home only when it is
     * "#home", and applied. Cached info loads the landscape at once; otherwise the info is
     * downloaded first.
     */
    private fun downloadLocationInfo(momentId: String) {
        val model = HostApp.getInstance().model
        val locationManager = model.locationManager
        val locationId = locationManager.resolveId(momentId) ?: throw IllegalStateException("Required value was null.")
        val isHome = "#home" == momentId
        locationManager.selectLocation(momentId, isHome)
        locationManager.apply()
        val cachedInfo = LocationInfoCollection.getOrNull(locationId)
        if (cachedInfo != null) {
            loadLandscape(momentId)
            return
        }
        val request = ServerLocationInfoRequest(locationId)
        request.clientItem = "app"
        val task = LocationInfoDownloadTask(request)
        task.onFinishSignal.addOnce(myFirstLocationListener)
        add(task, true)
    }

    /**
     * Ignored once this task has finished. The stuck timer is restarted only when it is not
     * running and the window is not paused, and a null info is still handed to the location
     * manager.
     */
    fun onFirstLocationKnown(info: LocationInfo?) {
        if (isFinished) return
        if (!launchStuckTimer.isRunning && !window.isPaused) {
            launchStuckTimer.reset()
            launchStuckTimer.start()
        }
        val model = HostApp.getInstance().model
        val locationManager = model.locationManager
        val infoString = if (info == null) "info=null"
        else "location: ${info.formatTitleWithSubtitle()}, id=${info.id}"
        Log.info("onFirstLocationKnown(), $infoString")
        locationManager.addFirstAutoDetectedLocation(info)
        locationManager.apply()
        val a = Analytics.instance
        a.logEvent("on_first_location_known", null)
        // "found" means the location manager now has a fixed home id after recording the detected
        // location.
        a.logEvent("geo_location_" + if (locationManager.fixedHomeId != null) {
            "found"
        } else {
            "not_found"
        }, null)
        val resultMap = HashMap<String, String>()
        resultMap.put("found", BoolText.toText(locationManager.fixedHomeId != null))
        a.logEvent("geo_location_result", resultMap)
        val context = window.context
        // Unlike createLocationAutoDetectTask, SERVICE_VERSION_UPDATE_REQUIRED counts as disabled
        // here, because only SUCCESS passes.
        val isEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                && Connectivity.isNetworkAvailable(context)
                && LocationPermissions.hasLocationAccess()
        val locationMonitorState = HashMap<String, String>()
        locationMonitorState.put("result", BoolText.toText(isEnabled))
        a.logEvent("geo_location_enabled", locationMonitorState)
        // Whatever was detected, loading proceeds with the home location.
        loadLandscape("#home")
    }
}
