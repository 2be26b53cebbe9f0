/*
 * Hosts the main screen. It builds a MainWindow over the GL stage, creates the controllers for
 * settings, radar, search, share, ads and billing, and routes intents, activity results, back
 * presses and lifecycle calls to them. Work that needs the model waits for the window's onReady
 * event, which runs afterAppReady. Until then intents, one activity result, an alarm and the busy
 * count are held in fields and replayed there. Stage work is queued on the GL thread, main
 * location reads and writes assert the model thread, and UI work is posted back to the main
 * thread.
 */
package app.main

import alarm.AlarmInstance
import ads.AdController
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.guide.GuideController
import app.guide.NewLandscapesGuide
import app.host.HostApp
import app.host.LocationPermissionRequest
import check.Assert
import timing.Clock
import clock.Timer
import com.android.deskclock.AlarmInitReceiver
import content.ContentInspector
import content.SplashAnimation
import core.Analytics
import core.DebugFlags
import core.ErrorReporter
import base.Threads
import device.DeviceInfo
import dialogs.EditionConflictDialog
import dialogs.FiveStarDialogController
import dialogs.ResourceErrorDialog
import files.FileAccess
import help.HelpController
import i18n.I18n
import organizer.LandscapeOrganizerFragment
import locationpermissions.LocationPermissions
import locationsearch.LocationSearchFragment
import migration.StorageMigrationTask
import permission.PermissionCallback
import permission.PermissionUiController
import permission.StoragePermissionController
import core.AnalyticsEvents
import core.Log
import platform.Platform
import platform.AppReviewer
import platform.Tracing
import prefs.AdPrefs
import prefs.NotificationPrefs
import prefs.PhotoLandscapeParams
import prefs.Prefs
import prefs.SoundPrefs
import prefs.WeatherReportPrefs
import report.ReportWeatherDialog
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.FileManager
import rs.lib.mp.file.FileUtil
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.task.Task
import rs.lib.mp.task.ThreadTask
import sale.SaleDialog
import search.LocationSearchResult
import setup.ScreenSetup
import rs.lib.mp.event.Signal
import stage.FpsViewController
import storage.StorageManager
import ui.ActivityResultController
import ui.Permission
import utils.AndroidUtil
import utils.BundleUtil
import utils.IntentUtil
import utils.ToastUtil
import viewmodel.ActivityTransitionState
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.app.R
import yo.app.view.ads.ExitAdController
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.lib.android.view.ProgressView
import yo.lib.gl.stage.OpenLandscapeTask
import yo.lib.mp.model.Edition
import yo.lib.mp.model.Store
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.repository.Options
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.radar.RadarActivity
import yo.skyeraser.activity.SkyEraserActivity
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import landscape.importing.LandscapeImportTask
import rs.lib.mp.task.TaskBuilder
import status.StatusController

/**
 * onCreateView does the setup and onDestroyView the teardown. Most lifecycle overrides return
 * early when win was never initialized, which happens when onCreateView showed a startup error
 * dialog and returned before creating it.
 */
class MainFragment : BaseFragment() {

    private class HideViewListener(private val view: View) : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            view.visibility = View.GONE
        }
    }

    private class FilePurgeFinishListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Log.trace("FilePurgeManager.runningFileTasks.finish")
        }
    }

    private class FilePurgeStartListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Log.trace("FilePurgeManager.runningFileTasks.start")
        }
    }

    /**
     * Builds a LandscapeImportTask for the uri and attaches a finish listener that opens the
     * imported result on the same fragment.
     */
    private class LandscapeImportTaskBuilder(
        private val uri: Uri,
        private val mainFragment: MainFragment
    ) : TaskBuilder {
        override fun build(): Task {
            val importTask = LandscapeImportTask(uri)
            importTask.onFinishSignal.add(LandscapeImportFinishListener(importTask, mainFragment))
            return importTask
        }
    }

    private class LandscapeImportFinishListener(
        private val importTask: LandscapeImportTask,
        private val mainFragment: MainFragment
    ) : EventListener<Event> {
        /**
         * Does nothing when the import failed, was cancelled, or the fragment is disposed.
         * Otherwise it loads the result as a non-preview landscape that replaces the current one.
         * The task is stored in openLandscapeTask so a later open can cancel it.
         */
        override fun onEvent(event: Event) {
            if (importTask.error != null) {
                Log.error("landscape import error")
                return
            }
            if (importTask.isCancelled) return
            if (mainFragment.isDisposed()) return
            val uri = importTask.resultUri
            // A landscape that is still being opened is replaced by the imported one
            val runningTask = mainFragment.openLandscapeTask
            if (runningTask != null && runningTask.isRunning) {
                runningTask.cancel()
            }
            val landscapeId = uri.toString()
            Log.log("MainFragment", "importing landscape finished - $uri")
            val landscapeContext = mainFragment.win.getStage().getScreen().getLandscapeContext()
            val task = OpenLandscapeTask(landscapeContext, landscapeId)
            mainFragment.openLandscapeTask = task
            task.isPreview = false
            mainFragment.win.getStage().getLandscapeLoader().load(task, true)
            // Selection is posted to the main thread after loading starts.
            // SelectImportedLandscapeAction checks disposal again because the fragment can be
            // destroyed before the post runs.
            Threads.instance.mainThread.post(SelectImportedLandscapeAction(mainFragment, landscapeId))
        }
    }

    private class SelectImportedLandscapeAction(
        private val mainFragment: MainFragment,
        private val landscapeId: String
    ) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            mainFragment.win.glModel.location.mainSelectLandscape(landscapeId)
        }
    }

    private class SelectLandscapeAction(
        private val mainFragment: MainFragment,
        private val landscapeId: String
    ) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            if (mainFragment.win.glModel.location.getMainResolvedId() == landscapeId) return
            mainFragment.win.openLandscape(landscapeId, false)
        }
    }

    private class ImportPreparedListener(
        private val mainFragment: MainFragment,
        private val uri: Uri
    ) : EventListener<Event> {
        override fun onEvent(event: Event) {
            mainFragment.hideProgress()
            if (mainFragment.isDisposed()) return
            mainFragment.runTask(LandscapeImportTaskBuilder(uri, mainFragment).build(), true)
        }
    }

    private class DeferredCheckRunnable(private val mainFragment: MainFragment) : Runnable {
        override fun run() {
            if (mainFragment.isDisposed()) return
            mainFragment.handleIntent(mainFragment.requireActivity().intent)
        }
    }

    private class NoOpListener : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // NOOP
        }
    }

    private class NoOpOtherEventListener : EventListener<StatusController.StatusEvent> {
        override fun onEvent(event: StatusController.StatusEvent) {
            // NOOP
        }
    }

    private class NoOpStatusEventListener : EventListener<StatusController.StatusEvent> {
        override fun onEvent(event: StatusController.StatusEvent) {
            // NOOP
        }
    }

    /**
     * The action is ignored after disposal and while the fragment is stopped (started false), so
     * this action cannot show search on a stopped fragment.
     */
    class LocationButtonAction(private val mainFragment: MainFragment) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            if (!mainFragment.started) {
                Log.log("MainFragment", "onLocationButtonAction: activity is stopped. Skippig ...")
                return
            }
            mainFragment.openLocationSearch()
        }
    }

    private class MainInfoAction(private val mainFragment: MainFragment): () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            val mainInfo = mainFragment.win.glModel.location.getMainInfo() ?: throw IllegalStateException("Required value was null.")
            mainFragment.setMainLocationInfo(mainInfo)
        }
    }

    /**
     * Created in onCreateView only after the startup error checks pass. Lifecycle methods test
     * isInitialized before they use it.
     */
    lateinit var win: MainWindow
    private var pendingShare = false
    private var removeLocationSearchOnResume = false
    private lateinit var hideSystemUiTimer: Timer
    /**
     * The landscape open started by an import or an updated-landscape result. A newer open of
     * either kind cancels it while it is still running, and onDestroyView cancels it too.
     */
    private var openLandscapeTask: OpenLandscapeTask? = null
    /**
     * Written through setMainLocationInfo, which asserts the model thread. getLocationInfo reads
     * it with the same assertion and throws while it is null.
     */
    private var mainLocationInfo: LocationInfo? = null
    fun getMainLocationInfo(): LocationInfo? = mainLocationInfo
    /**
     * Blocks a second report dialog. onReportWeatherDismissed clears it.
     */
    private var reportWeatherDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * An alarm that started before the app was ready. afterAppReady hands it to alarmController,
     * and onStop drops it.
     */
    private var pendingAlarm: AlarmInstance? = null
    /**
     * The running location permission request. The next request cancels and replaces it, and the
     * finish listener clears it.
     */
    private var locationPermissionRequest: LocationPermissionRequest? = null
    private lateinit var appReviewService: AppReviewer
    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    lateinit var guideController: GuideController
        private set
    /**
     * Stays null when onCreateView skips it for one store value, and becomes null again in
     * onDestroyView.
     */
    private var extraController: ExtraIntentController? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    lateinit var supportController: SupportController
        private set
    private lateinit var fpsViewController: FpsViewController
    /**
     * Like extraController, it is created only when the store check in onCreateView allows it, and
     * it is cleared in onDestroyView.
     */
    private var surfaceController: SurfaceController? = null
    private lateinit var alarmController: AlarmController
    private lateinit var statisticsController: StatisticsController
    private lateinit var helpController: HelpController
    private var adController: AdController? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    /**
     * Created in afterAppReady only for the free edition. onAppResumed requires it then, and
     * openSubscriptionActivity requires it in every case.
     */
    private var billingController: SubscriptionController? = null
    /**
     * Created in onCreateView only outside debug builds or for one store value. Its start(0) and
     * start(1) calls are skipped while it is null.
     */
    var runtimeController: PermissionHelper? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    lateinit var testController: TestController
        private set
    /**
     * Each flag enables one block in runTestActions.
     */
    private var testingWidgets = false
    private var testingSubscriptions = false
    private var testingSale = false
    private var testLandscapeCard = false
    private var testingWeatherSettings = false
    private var testingWithTestController = false
    private var testingOpenComment = false
    private var testingAlarm = false
    private var testingRadar = false
    private var testingLocationSearch = false
    private var testingLandscapeOrganizer = false
    private var testingLandscapeOrganizerScroll = false
    private var testingEditLandscape = false
    private lateinit var mainContentLayout: RelativeLayout
    /**
     * Moment and location parsed from a new intent in onNewIntent. onAppResumed applies it once,
     * and applyPendingLandscapeState clears it before queuing the work.
     */
    private var settingsState: SettingsState? = null
    /**
     * True when onCreate got no saved state. Only then is the launch intent handled; otherwise a
     * restored search fragment is detached.
     */
    private var isFirstCreate = false
    /**
     * True between onStart and onStop. Deferred search actions check it before showing anything.
     */
    private var started = false
    /**
     * Set once by afterAppReady. Much of the earlier work is parked in fields that afterAppReady
     * replays.
     */
    private var appReady = false
    /**
     * Set by registerListeners on the GL thread. onDestroyView removes the location, swipe and
     * settings listeners only when it is true.
     */
    private var listenersRegistered = false
    /**
     * True from onPostResume until onPause. Menu actions that arrive outside that span wait in
     * pendingMenuAction.
     */
    private var postResumed = false
    /**
     * Holds one activity result that arrived before ready. A second one overwrites it and logs an
     * error.
     */
    private var myAppReadyActivityResult: ReadyResult? = null
    /**
     * An intent held until afterAppReady. A later handleIntent before ready overwrites it.
     */
    private var pendingIntent: Intent? = null
    /**
     * -1 means no action is pending. Any other value is a settings result code waiting for
     * onPostResume.
     */
    private var pendingMenuAction = -1
    /**
     * Counts screens and overlays that keep the window paused. Every incrementBusyCounter needs a
     * matching decrementBusyCounter, usually from an activity result listener or a close event.
     * Before the app is ready only this count moves. afterAppReady then copies it into
     * win.beginNativeWindows. For example, two launches before ready give busyCounter 2 and
     * beginNativeWindows(2).
     */
    private var busyCounter = 0
    /**
     * Counts onCreateView passes that got past the error checks. A count above 1 is only logged.
     */
    private var createCount = 0
    /**
     * Last known orientation value. onConfigurationChanged compares against it so that only a real
     * change waits for a new layout.
     */
    private var orientation = 0
    /**
     * Wall-clock milliseconds of the last GL touch, written by glTouchListener.
     */
    var lastTouchTime: Long = 0
        private set
    val onOrientationChange = Signal<Any>()
    /**
     * Main-looper handler that reopens search after the search fragment reports done.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Enters alarm mode at once. When ready it hands the alarm to alarmController; otherwise it
     * keeps the alarm in pendingAlarm. When the pending intent is itself the alarm-triggered
     * action, the alarm is not stored, because that intent reaches alarmController.handleIntent
     * through afterAppReadyHandleIntent later.
     */
    private val alarmStartedListener = object : EventListener<AlarmInstance?> {
        override fun onEvent(value: AlarmInstance?) {
            val alarm = value as AlarmInstance
            Log.infoFormat("MainFragment", "onAlarmStarted id=%d, appReady=%b", alarm.id, isAppReady())
            if (!getHostActivity().isAlarmMode()) {
                getHostActivity().enterAlarmMode()
            }
            if (isAppReady()) {
                alarmController.onAlarmStarted(alarm)
                return
            }
            if (pendingIntent != null) {
                if (pendingIntent?.action == "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED") {
                    return
                }
            }
            Log.logTagged("MainFragment", "onAlarmStarted: setting as pending")
            pendingAlarm = alarm
        }
    }

    private val uiReadyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onLoadSplash()
        }
    }

    private val soundChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onVolumeChange()
        }
    }

    /**
     * Runs afterAppReady on the thread that dispatches onReady. It then queues registerListeners
     * on the GL thread, so the stage and location listeners are added there.
     */
    private val appReadyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            afterAppReady()
            win.glThreadController.queueEvent(object : Runnable {
                override fun run() {
                    registerListeners()
                }
            })
        }
    }

    /**
     * In swipe mode, a swipe opens the drawer only if the drawer is closed, and marks the event
     * consumed.
     */
    private val swipeListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            val event = value as Event
            val drawer = win.getStage().getScreen().getDrawer()
            if (DebugFlags.swipeMode && !drawer.isOpen()) {
                drawer.open()
                event.consumed = true
            }
        }
    }

    /**
     * Result for request code 22, the sky eraser. args[0] is the scheduleCompletion flag set in
     * handleActivityResult, and the busy count is lowered only when it is true.
     */
    private val photoLandscapeResultListener = object : EventListener<ActivityResultController.Result?> {
        override fun onEvent(value: ActivityResultController.Result?) {
            val result = value as ActivityResultController.Result
            if (result.args[0] as Boolean) {
                decrementBusyCounter()
            }
            handleLandscapeResult(result.resultCode, result.intent)
        }
    }

    private val stateListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
        }
    }

    /**
     * Any signal from the activity restarts the window timers.
     */
    private val activityEventListener = object : EventListener<MainActivityEvent?> {
        override fun onEvent(value: MainActivityEvent?) {
            win.restartTimers()
        }
    }

    /**
     * After ready, each touch resets and restarts hideSystemUiTimer (5000 ms), whose tick
     * reapplies the system bars. lastTouchTime is updated even before ready.
     */
    private val glTouchListener = object : EventListener<TouchEvent?> {
        override fun onEvent(value: TouchEvent?) {
            if (isAppReady()) {
                hideSystemUiTimer.reset()
                hideSystemUiTimer.start()
            }
            lastTouchTime = System.currentTimeMillis()
        }
    }

    /**
     * Returns false for every key, so no key event is consumed here.
     */
    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    /**
     * Option changes reapply volume and system bars. The listener is added in afterAppReady and
     * removed in onDestroyView only when the app is ready.
     */
    private val optionsListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            updateVolumeAndSystemUi()
        }
    }

    /**
     * Result for request 19, the settings screen. The result code is used as a menu slot for
     * runMenuAction, which may defer it to onPostResume. The busy count drops only when args[0] is
     * true.
     */
    private val optionsResultListener = object : EventListener<ActivityResultController.Result?> {
        override fun onEvent(value: ActivityResultController.Result?) {
            val result = value as ActivityResultController.Result
            val dismissed = result.args[0] as Boolean
            runMenuAction(result.resultCode)
            if (dismissed) {
                decrementBusyCounter()
            }
        }
    }

    private val hideSystemUiListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            applySystemBarsState()
        }
    }

    /**
     * Opening settings is posted to the main thread instead of running in the click handler's
     * thread.
     */
    private val settingsButtonListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            Platform.getInstance().getMainThread().post { openOptionsActivity() }
        }
    }

    private val locationSettingsResultListener = object : EventListener<ActivityResultController.Result?> {
        override fun onEvent(value: ActivityResultController.Result?) {
            // Lowers the busy count openActivity raised for the location settings.
            if ((value as ActivityResultController.Result).args[0] as Boolean) decrementBusyCounter()
            locationSearchFragment?.getViewModel()?.onLocationSettingsResult()
        }
    }

    private val locationSearchListener = object : EventListener<LocationSearchResult?> {
        override fun onEvent(value: LocationSearchResult?) {
            onLocationSearchResult(value as LocationSearchResult)
        }
    }

    /**
     * Asks for LocationPermissions.requiredPermissions() through requestStoragePermission, which
     * uses permission UI code 2. A state without a callback throws.
     */
    private val permissionDialogListener = object : EventListener<PermissionDialogState?> {
        override fun onEvent(value: PermissionDialogState?) {
            val state = value as PermissionDialogState
            val permissions = LocationPermissions.requiredPermissions()
            val callback = state.callback ?: throw IllegalStateException("Required value was null.")
            requestStoragePermission(permissions, callback)
        }
    }

    /**
     * Converts the optional options map to a Bundle and opens the activity by id. openActivity
     * raises the busy count first.
     */
    private val transitionListener = object : EventListener<ActivityTransitionState?> {
        override fun onEvent(value: ActivityTransitionState?) {
            val state = value as ActivityTransitionState
            val options = state.options
            val bundle = if (options != null) BundleUtil.toBundle(options.getMap()) else null
            openActivity(bundle, state.activityId)
        }
    }

    /**
     * Result for request 21, location properties. When extras come back, the location manager is
     * invalidated and reapplied, and a visible search fragment gets the parsed result. Without
     * extras, only the busy count can change.
     */
    private val locationResultListener = object : EventListener<ActivityResultController.Result?> {
        override fun onEvent(value: ActivityResultController.Result?) {
            val result = value as ActivityResultController.Result
            if (result.args[0] as Boolean) {
                decrementBusyCounter()
            }
            val data = result.intent
            val extras = data?.extras
            if (data != null && extras != null) {
                val manager = HostApp.getInstance().model.getLocationManager()
                manager.invalidate()
                manager.apply()
                val fragment = locationSearchFragment
                if (fragment != null && fragment.isVisible) {
                    fragment.getViewModel().onLocationPropertiesResult(LocationSearchFragment.parseResult(extras))
                }
            }
        }
    }

    private val permissionRequestFinishListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            locationPermissionRequest = null
        }
    }

    /**
     * Registered only in debug builds, in afterAppReady. The start and finish listeners show and
     * hide the progress view around file write tasks.
     */
    private val fileTaskStartListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            showProgress()
        }
    }

    private val fileTaskFinishListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            hideProgress()
        }
    }

    /**
     * Only deltas that mark all or info as changed refresh mainLocationInfo. Both the read and the
     * write run on the model thread, which setMainLocationInfo asserts.
     */
    private val locationDeltaListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            val delta = (value as DeltaEvent).delta as LocationDelta
            if (delta.all || delta.info) {
                Threads.getModelThread().post {
                    val info = win.glModel.location.mainInfo
                    if (info != null) {
                        setMainLocationInfo(info)
                    }
                }
            }
        }
    }

    /**
     * Shown when HostApp init failed. OK finishes the activity, since onCreateView returned before
     * building the window.
     */
    private fun showErrorDialog(error: Exception) {
        val b = AlertDialog.Builder(activity)
        b.setMessage(
            """
            ${error.message}
            Probably your Android software was modified
            """.trimIndent())
        b.setTitle("YoWindow cannot be launched")
        b.setPositiveButton("OK") { _: DialogInterface?, _: Int -> requireActivity().finish() }
        val dialog = b.create()
        dialog.show()
    }

    /**
     * Looked up on every read. It is null when no fragment sits in the search container.
     */
    private val locationSearchFragment: LocationSearchFragment?
        get() {
            return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        }

    /**
     * Before ready it logs and returns. After ready it throws unless afterAppReady created
     * billingController, which happens only for the free edition.
     */
    private fun openSubscriptionActivity(subscriptionIndex: Int) {
        if (!this.appReady) {
            Log.error("openSubscriptionActivity() was not called")
            return
        }
        val controller = this.billingController
        if (controller == null) {
            throw IllegalStateException("Required value was null.")
        }
        controller.open(subscriptionIndex)
    }

    /**
     * Tries three launch routes in turn, each one after an ActivityNotFoundException from the
     * previous one. First comes the change-live-wallpaper intent naming the app's wallpaper
     * component, then the generic live wallpaper chooser, then a vendor wallpaper action. If all
     * fail, a plain error dialog is shown. The first two routes register an empty one-shot result
     * listener before starting.
     */
    private fun openLiveWallpaperPicker() {
        val activity = getHostActivity()
        try {
            val componentName = ComponentName(activity.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName)
            this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
                override fun onEvent(value: ActivityResultController.Result?) {
                }
            })
            this.activityResultController.start(this, intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val chooserIntent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
                    override fun onEvent(value: ActivityResultController.Result?) {
                    }
                })
                this.activityResultController.start(this, chooserIntent)
            } catch (_: ActivityNotFoundException) {
                try {
                    val nook = Intent()
                    nook.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(nook)
                } catch (_: ActivityNotFoundException) {
                    val dlg = AlertDialog.Builder(activity)
                    dlg.setMessage("Live wallpaper error")
                    dlg.setTitle(":(")
                    dlg.create().show()
                }
            }
        }
    }

    /**
     * Builds a ThreadTask bound to the GL thread controller that creates an OpenLandscapeTask for
     * the uri. This task is not stored in openLandscapeTask.
     */
    private fun createLandscapeTask(uri: Uri): Task = ThreadTask(this.win.glThreadController) {
        OpenLandscapeTask(win.getStage().getScreen().getLandscapeContext(), uri.toString())
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun handleMenuAction(slot: Int) {
        if (slot == 9) {
            if (Build.VERSION.SDK_INT >= 21) {
                val r = this.runtimeController
                if (r != null) {
                    r.start(0) { openStoreRatingPage() }
                }
            } else {
                PermissionHelper.openFallback(this)
            }
            return
        }
        if (slot != 1) {
            if (slot != 5) {
                if (slot != 10) {
                    if (slot != 7) {
                        if (slot == 8) {
                            val d = this.win.getLocationPermissions()
                            d?.request(this)
                        }
                    } else {
                        openLiveWallpaper()
                    }
                } else {
                    val map = HashMap<String, String>()
                    map.put("name", "settings")
                    Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, map)
                    Prefs.markRateRequested()
                    // When remote config turns the five-star trick off, rating goes straight to
                    // openRateOrReview and returns without the interstitial ad.
                    if (!HostApp.getInstance().getRemoteConfig().getBooleanParameter("five_star_trick")) {
                        openRateOrReview()
                        return
                    }
                    this.fiveStarDialogController.open()
                }
            } else {
                this.supportController.open()
            }
        } else {
            openSubscription(0)
        }
        // Every slot that reaches this point ends here. For example, slot 11 skips every branch
        // and opens the report weather dialog, while slot 5 opens support and then shows an
        // interstitial ad.
        if (slot == 11) this.openReportWeatherDialog() else this.showInterstitialAd()
    }

    /**
     * Runs on the GL thread after ready. The flag tells onDestroyView to remove these three
     * listeners.
     */
    private fun registerListeners() {
        this.listenersRegistered = true
        win.glModel.location.onChange.add(this.locationDeltaListener)
        val screen = win.getStage().getScreen()
        screen.getTopBar().getSettingsButton().onClick.add(this.settingsButtonListener)
        screen.getBottomBar().getSwipeArea().onSwipe.add(this.swipeListener)
    }

    /**
     * When GL is not ready, the result is dropped with an error report. Otherwise
     * ActivityResultController gets it first, with scheduleCompletion passed as args[0]. Only an
     * unclaimed request code 18 reaches runtimeController.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, scheduleCompletion: Boolean) {
        if (DEBUG) Log.info(String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode))
        if (!win.isGlReady) {
            ErrorReporter.report(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (this.activityResultController.handle(requestCode, resultCode, data, arrayOf<Any>(scheduleCompletion))) {
            return
        }
        if (requestCode == 18) {
            runtimeController?.onActivityResult(resultCode)
        }
    }

    private fun updateVolumeAndSystemUi() {
        updateVolume()
        applySystemBarsState()
    }

    /**
     * Copies and clears settingsState on the main thread, then applies it on the GL thread. A
     * non-zero local day wins over a non-zero local time, and when both are 0 the moment is set to
     * now. A location id is pushed onto the back stack on the main thread and selected on the GL
     * thread.
     */
    private fun applyPendingLandscapeState() {
        val pendingState = this.settingsState
        if (pendingState == null) {
            throw IllegalStateException("Required value was null.")
        }
        val day = pendingState.localDay
        val localTime = pendingState.localTime
        val locationId = pendingState.locationId
        this.settingsState = null
        win.glThreadController.queueEvent(object : Runnable {
            override fun run() {
                if (isDisposed()) {
                    return
                }
                val moment = win.glModel.momentModel.moment
                if (day != 0L) {
                    moment.setLocalDay(day)
                } else if (localTime != 0L) {
                    moment.setLocalTime(localTime)
                } else {
                    moment.setNow()
                }
                moment.apply()
                if (locationId != null) {
                    Platform.getInstance().getMainThread().post { backStackController.pushLocation(locationId) }
                    win.selectLocation(locationId, true)
                }
            }
        })
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun handleIntent(u: Intent) {
        if (DEBUG) Log.info("MainFragment.handleIntent() $u")
        val activity = requireActivity()
        val action = u.action
        if (HostApp.getInstance().getRemoteConfig().isUpdateRequired()) {
            if (Build.VERSION.SDK_INT >= 21) {
                val r = this.runtimeController
                if (r != null) {
                    r.start(1) { error ->
                        if (error != null) {
                            PermissionHelper.openFallback(this)
                        }
                    }
                }
                return
            }
            PermissionHelper.openFallback(this)
            return
        }
        // A conflict means the unlimited edition with the free package installed, or the free
        // edition with the full package installed while Prefs still asks for the warning.
        // DebugFlags.noEditionCheck skips the check.
        if (!DebugFlags.noEditionCheck && ((YoModel.edition == Edition.UNLIMITED && AndroidUtil.isPackageInstalled(activity, "yo.app.free")) || (
                    YoModel.edition == Edition.FREE && AndroidUtil.isPackageInstalled(activity, "yo.app") && Prefs.shouldWarnEditionConflict()))) {
            EditionConflictDialog.create(requireActivity()).show()
            return
        }
        if ("android.intent.action.SEND" == action && FileUtil.isImageMimeType(u.type)) {
            val data = u.getParcelableExtra<Uri>("android.intent.extra.STREAM")
            this.openSkyEraser(data)
            return
        }
        // The action is compared without case here and in afterAppReadyHandleIntent, but
        // alarmStartedListener compares it exactly.
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(u.action, ignoreCase = true) && !getHostActivity().isAlarmMode()) {
            getHostActivity().enterAlarmMode()
        }
        if (this.appReady) {
            afterAppReadyHandleIntent(u)
        } else {
            this.pendingIntent = u
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun setFullscreen2(isFullscreen: Boolean) {
        if (Build.VERSION.SDK_INT >= 19) {
            applyImmersiveMode(isFullscreen)
            return
        }
        val window = requireActivity().window
        if (isFullscreen) {
            window.setFlags(1024, 1024)
        } else {
            window.clearFlags(1024)
            window.setFlags(1024, 2048)
        }
    }

    @TargetApi(19)
    private fun applyImmersiveMode(isFullscreen: Boolean) {
        val window = requireActivity().window
        WindowCompat.setDecorFitsSystemWindows(window, !isFullscreen)
        val controller = WindowInsetsControllerCompat(window, this.mainContentLayout)
        if (!isFullscreen && Prefs.isStatusBarVisible()) {
            controller.show(WindowInsetsCompat.Type.statusBars())
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars())
        }
        if (isFullscreen) {
            controller.systemBarsBehavior = 2
        } else {
            controller.systemBarsBehavior = 0
        }
    }

    /**
     * Works only from SDK 30; earlier calls are reported and ignored. The ongoing-notification
     * message is used when I18n.find returns it, otherwise the widget message. The host flag is
     * set before the request starts.
     */
    private fun requestOngoingNotificationPermission() {
        if (Build.VERSION.SDK_INT < 30) {
            ErrorReporter.report(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val message = I18n.get("YoWindow widgets are not able to display your current location.")
        val ongoingTranslation = I18n.find("YoWindow Ongoing Notification is not able to display your current location.")
        val formatted = if (ongoingTranslation != null) I18n.get("YoWindow Ongoing Notification is not able to display your current location.") else message
        HostApp.getInstance().ongoingPermissionRequested = true
        requestLocationPermission(formatted)
    }

    /**
     * Dispatch order: a .yla last segment goes to handleFileUri, and image types or image URIs go
     * to the sky eraser import. Content URIs are inspected and rejected with a toast unless they
     * are a landscape or an image. Then server links open the landscape card, and content or local
     * landscape ids go to handleFileUri. Every path returns true, so a VIEW intent with data
     * always counts as consumed.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val type = intent.type
        val data = intent.data
        if (data == null) {
            throw IllegalStateException("Required value was null.")
        }
        val activity = this.activity
        Log.infoFormat("MainFragment", "handleViewIntent: %s", data)
        val lastSegment = data.lastPathSegment
        var info: ContentInspector.Result? = null
        if (lastSegment != null && lastSegment.endsWith(".yla")) {
            handleFileUri(data)
        } else if (FileUtil.isImageMimeType(type) || FileUtil.isImageUri(data)) {
            importLandscapeFromUri(data)
        } else {
            val scheme = data.scheme
            if (scheme != null && scheme.startsWith("content")) {
                info = ContentInspector.inspect(requireActivity(), data)
                if (info == null) {
                    Toast.makeText(activity, I18n.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                if (!info.isLandscape && !info.isImage) {
                    Toast.makeText(activity, I18n.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
            }
            if (info != null && info.isImage) {
                importLandscapeFromUri(data)
            } else {
                val uriString = data.toString()
                // A comment link goes through openFromUrlWithComment, whose parser throws when the
                // link has no fragment.
                if (LandscapeServer.isLandscapeCommentoUrl(uriString)) {
                    this.landscapeCardController.openFromUrlWithComment(uriString)
                } else if (LandscapeServer.isLandscapeUrl(uriString)) {
                    this.landscapeCardController.openFromUrl(uriString)
                } else if (LandscapeInfo.Companion.isContentUrl(uriString) || LandscapeInfo.Companion.isLocal(uriString)) {
                    handleFileUri(data)
                }
            }
        }
        return true
    }

    /**
     * Without scoped storage, or once storage is migrated, the landscape opens at once. Otherwise
     * storage may be cleaned up and storage permission is requested for saving a landscape. After
     * OK, a required migration runs behind the progress view before the open. Any other permission
     * result drops the request.
     */
    private fun handleFileUri(b: Uri) {
        val storage = StorageManager.getStorage()
        if (!StorageManager.isScopedStorage || storage.isMigrated()) {
            runTask(createLandscapeTask(b), true)
        } else {
            if (StorageManager.isScopedStorage && storage.canMigrate()) {
                storage.cleanup()
            }
            val controller = StoragePermissionController(this, this.activityResultController)
            controller.onFinish.once(object : EventListener<StoragePermissionController.Result?> {
                override fun onEvent(value: StoragePermissionController.Result?) {
                    if (value != StoragePermissionController.Result.OK) {
                        return
                    }
                    if (StorageMigrationTask.isRequired(StorageManager.permissions.get(Permission.STORAGE))) {
                        showProgress()
                        val task: Task = StorageMigrationTask()
                        task.onFinishSignal.once(object : EventListener<Event?> {
                            override fun onEvent(value: Event?) {
                                hideProgress()
                                runTask(createLandscapeTask(b), true)
                            }
                        })
                        task.start()
                        return
                    }
                    runTask(createLandscapeTask(b), true)
                }
            })
            controller.request(StoragePermissionController.Reason.SAVE_LANDSCAPE)
        }
    }

    /**
     * Only file: URIs that cannot be read trigger the file permission request. The sky eraser then
     * opens only if the first grant result is 0, so a denied or empty result drops it. Other URIs,
     * including ones without a scheme, open directly.
     */
    private fun importLandscapeFromUri(b: Uri) {
        if (b.scheme != null) {
            val r = b.scheme
            if (r == null) {
                throw IllegalStateException("Required value was null.")
            }
            if (r.startsWith("file") && !FileAccess.canRead(requireActivity(), b)) {
                requestFilePermission(object : PermissionCallback {
                    override fun onResult(grantResults: IntArray) {
                        if (grantResults.isEmpty() || grantResults[0] != 0) {
                            return
                        }
                        openSkyEraser(b)
                    }
                })
                return
            }
        }
        this.openSkyEraser(b)
    }

    /**
     * Asserts that no search fragment is attached yet. It creates one with the current permission
     * state, binds its events before the add transaction commits, and fades it in.
     */
    private fun showLocationSearch(isInitialHomeSearch: Boolean) {
        Log.infoFormat("MainFragment", "showLocationSearch: isInitialHomeSearch=%b ", isInitialHomeSearch)
        Assert.isTrue(this.childFragmentManager.findFragmentById(R.id.location_search_fragment) == null, "Already shown")
        val d = this.win.getLocationPermissions()
        val isLocationPermissionGranted = d != null && d.isGranted()
        val fr = LocationSearchFragment.newInstance(isInitialHomeSearch, isLocationPermissionGranted)
        this.bindLocationSearchFragment(fr)
        this.childFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, 0).add(R.id.location_search_fragment, fr).commit()
    }

    /**
     * Works only from SDK 29; earlier calls are reported and ignored.
     */
    private fun requestWallpaperLocationPermission() {
        if (Build.VERSION.SDK_INT < 29) {
            ErrorReporter.report(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        val message = I18n.get("YoWindow Wallpaper is not able to display your current location.")
        this.requestLocationPermission(message)
    }

    /**
     * commitAllowingStateLoss lets the removal run even after state was saved. The fade animation
     * is used only when asked for.
     */
    private fun hideLocationSearch(animateFade: Boolean) {
        val f = this.locationSearchFragment ?: return
        val i = if (animateFade) R.anim.fade_out else 0
        this.childFragmentManager.beginTransaction().setCustomAnimations(0, i).remove(f).commitAllowingStateLoss()
    }

    /**
     * Any earlier request is cancelled, and the request time is saved. locationPermissionRequest is
     * cleared when the request finishes.
     */
    private fun requestLocationPermission(message: String) {
        val dialog = this.locationPermissionRequest
        dialog?.cancel()
        val now = Clock.now()
        Prefs.setLocationPermissionRequestTime(now)
        val dialog2 = LocationPermissionRequest(this.permissionUiController, 2)
        this.locationPermissionRequest = dialog2
        dialog2.setMessage(message)
        dialog2.onFinish.once(permissionRequestFinishListener)
        dialog2.start()
    }

    /**
     * Skipped while any guide is showing. Otherwise the guide is shown as forced.
     */
    private fun showNewLandscapesGuide() {
        if (this.guideController.getCurrent() != null) return
        val guide = NewLandscapesGuide(this.guideController)
        guide.isForced = true
        this.guideController.show(guide)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun isInAppReviewSupported(): Boolean {
        if (Build.VERSION.SDK_INT >= 21) {
            if ((DeviceInfo.isPhone() || DeviceInfo.isTablet()) && YoModel.store == Store.PLAY_STORE) {
                return true
            }
        }
        return false
    }

    /**
     * Each enabled flag posts its action on the platform handler, some with a 1000 ms delay.
     * testingOpenComment and testingAlarm run at once instead, and testingWidgets finishes the
     * activity.
     */
    private fun runTestActions() {
        val manager = HostApp.getInstance().model.getLocationManager()
        val handler = Platform.getInstance().getHandler()
        if (this.testingSubscriptions) {
            handler.post {
                if (testingSale) {
                    SaleDialog.show(requireActivity(), false)
                } else {
                    openSubscription(0)
                }
            }
        }
        if (this.testingWidgets) {
            handler.post { requireActivity().finish() }
        }
        if (this.testLandscapeCard) {
            handler.post { testController.openLandscapeByUrl() }
        }
        if (this.testingWeatherSettings) {
            handler.post { openWeatherSettings() }
        }
        if (this.testingWithTestController) {
            handler.postDelayed({ testController.runTests() }, 1000L)
        }
        if (this.testingOpenComment) {
            this.testController.openSkyLandscape()
        }
        if (this.testingAlarm) {
            this.overflowMenuController.openAlarmSettings()
        }
        if (this.testingRadar) {
            handler.postDelayed({ openRadar() }, 1000L)
        }
        if (this.testingLocationSearch) {
            handler.postDelayed({ openLocationSearch() }, 1000L)
        }
        if (this.testingLandscapeOrganizer) {
            handler.postDelayed({ landscapeOrganizerController.open(null, null) }, 1000L)
        }
        if (this.testingLandscapeOrganizerScroll) {
            handler.postDelayed({ testController.openScrolledLandscape() }, 1000L)
        }
        if (this.testingEditLandscape) {
            // Resolves the main location id to a city id, reads that city's landscape, and opens
            // the organizer for edit with request code 22, the same code the sky eraser result
            // uses.
            handler.postDelayed({
                val id = win.glModel.location.mainId
                if (id == null) {
                    throw IllegalStateException("Required value was null.")
                }
                val landscapeId = LocationInfoCollection.get(manager.resolveCityId(id)).landscapeId
                LandscapeOrganizerFragment.openForEdit(this, Uri.parse(landscapeId), 22, Bundle.EMPTY)
            }, 1000L)
        }
    }

    /**
     * Loading is queued on the GL thread, and replace is passed to the loader unchanged.
     */
    private fun runTask(task: Task, replace: Boolean) {
        win.glThreadController.queueEvent(object : Runnable {
            override fun run() {
                win.getStage().getLandscapeLoader().load(task, replace)
            }
        })
    }

    /**
     * Proceeds only with data and result code -1. It saves editor params when present. When the
     * landscape was updated, it tells the organizer and reloads the landscape as a preview on the
     * GL thread, cancelling a running open first.
     */
    private fun handleLandscapeResult(resultCode: Int, data: Intent?) {
        if (data == null) return
        if (resultCode != -1) return
        Prefs.markPhotoLandscapeMade()
        Analytics.setUserProperty("photo_landscape_made", "true")
        if (data.hasExtra("extra_params")) {
            val extras = data.getBundleExtra("extra_params")
            PhotoLandscapeParams().save(extras)
        }
        val dataString = data.dataString
        if (data.getBooleanExtra("param_landscape_updated", false)) {
            if (dataString == null) {
                throw IllegalStateException("Required value was null.")
            }
            this.landscapeOrganizerController.onLandscapeUpdated()
            this.win.glThreadController.queueEvent(object : Runnable {
                override fun run() {
                    if (isDisposed()) {
                        return
                    }
                    val context = win.getStage().getScreen().getLandscapeContext()
                    val landscapeTask = openLandscapeTask
                    if (landscapeTask != null && landscapeTask.isRunning()) {
                        landscapeTask.cancel()
                    }
                    val task = OpenLandscapeTask(context, dataString)
                    task.isPreview = true
                    openLandscapeTask = task
                    win.getStage().getLandscapeLoader().load(task, true)
                }
            })
        }
    }

    /**
     * Runs on start once ready, and also from afterAppReady when already started. A search
     * fragment that onCreate detached after recreation is rebound and reattached once, then the
     * flag is cleared.
     */
    private fun resumeFragments() {
        val ctrl = this.surfaceController
        ctrl?.onStart()
        this.landscapeOrganizerController.onStart()
        if (this.removeLocationSearchOnResume) {
            val f = this.locationSearchFragment
            if (f != null) {
                this.bindLocationSearchFragment(f)
                this.childFragmentManager.beginTransaction().attach(f).commit()
            }
            this.removeLocationSearchOnResume = false
        }
    }

    /**
     * Wires the fragment and its view model to this fragment. onDone removes the fragment and, if
     * the fragment is still started, posts a fresh search in the same home-search mode. onOpened
     * and onClosed raise and lower the busy count. Each bind also adds
     * locationSettingsResultListener for request 20.
     */
    private fun bindLocationSearchFragment(b: LocationSearchFragment) {
        b.onDone.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                hideLocationSearch(false)
                handler.post {
                    if (started) {
                        showLocationSearch(b.getViewModel().isHomeSearch())
                    }
                }
            }
        })
        b.getViewModel().onHide.add(object : EventListener<Boolean?> {
            override fun onEvent(value: Boolean?) {
                hideLocationSearch(value as Boolean)
            }
        })
        b.getViewModel().onResult.add(this.locationSearchListener)
        b.getViewModel().onOpenActivity.add(this.transitionListener)
        b.getViewModel().onPermissionRequest.add(this.permissionDialogListener)
        b.getViewModel().onOpened.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchOpened()
            }
        })
        b.getViewModel().onClosed.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchClosed()
            }
        })
        b.getViewModel().onToast.add(object : EventListener<ToastState?> {
            override fun onEvent(value: ToastState?) {
                val state = value as ToastState
                Toast.makeText(activity, state.text, ToastUtil.toDuration(state.duration)).show()
            }
        })
        this.activityResultController.addListener(20, locationSettingsResultListener)
    }

    private fun stopSurface() {
        val ctrl = this.surfaceController
        ctrl?.onStop()
    }

    /**
     * Uses the stop time saved in onStop. A first launch (0) or a gap over 600000 ms adds one
     * session. For example, a stop 11 minutes ago raises the count, and a stop 5 minutes ago
     * leaves it as it is.
     */
    private fun trackSession() {
        val now = Clock.now()
        val last = Prefs.getLastStopTime()
        // a pause longer than 10 minutes starts a new session
        if (last == 0L || now - last > 600000L) {
            val sessionCount = Prefs.getSessionLaunchCount() + 1L
            Log.log("New activity session, count=$sessionCount")
            Prefs.setSessionLaunchCount(sessionCount)
        }
    }

    /**
     * Locations are reloaded only when the screen returned data. The bars are reapplied in any
     * case.
     */
    private fun onCurrentWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.intent != null) {
            val manager = HostApp.getInstance().model.getLocationManager()
            manager.invalidate()
            manager.apply()
        }
        this.applySystemBarsState()
    }

    private fun onWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.intent != null) {
            val manager = HostApp.getInstance().model.getLocationManager()
            manager.invalidate()
            manager.apply()
        }
        // Result code 1 opens the report weather dialog, and any other code shows an interstitial
        // ad.
        if (result.resultCode == 1) this.openReportWeatherDialog() else this.showInterstitialAd()
        this.applySystemBarsState()
    }

    /**
     * Raises the busy count for every id. Then id 9 opens location properties as request 21 (a
     * bundle is required), 12 opens the system location settings as request 20, and 13 opens
     * speech input with a one-shot listener. Any other id starts nothing.
     */
    private fun openActivity(bundle: Bundle?, activityId: Int) {
        if (DEBUG) Log.log("openActivity()")
        incrementBusyCounter()
        if (activityId != 9) {
            if (activityId != 12) {
                if (activityId == 13) {
                    val intent = IntentUtil.createSpeechIntent()
                    this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
                        override fun onEvent(value: ActivityResultController.Result?) {
                            val result = value as ActivityResultController.Result
                            val fragment = locationSearchFragment
                            if (fragment != null && fragment.isVisible) {
                                // The busy count drops only while the search fragment is still
                                // visible. Then a non-OK result ends here, and the first
                                // recognized phrase goes to voice search.
                                decrementBusyCounter()
                                if (!result.isOk) {
                                    return
                                }
                                val data = result.intent
                                if (data == null) {
                                    throw IllegalStateException("Required value was null.")
                                }
                                val results = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                                if (results != null && !results.isEmpty()) {
                                    fragment.getViewModel().onVoiceSearchResult(results[0])
                                }
                            }
                        }
                    })
                    this.activityResultController.start(this, intent)
                }
            } else {
                val intent = AndroidUtil.createLocationSettingsIntent(requireActivity())
                this.activityResultController.startForResult(20, this, intent)
            }
        } else {
            val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
            intent.flags = intent.flags or 0x04000000
            if (bundle == null) {
                throw IllegalStateException("Required value was null.")
            }
            intent.putExtras(bundle)
            this.activityResultController.startForResult(21, this, intent)
        }
    }

    /**
     * Reaches HttpResponseCache by reflection and flushes the installed cache if there is one. Any
     * exception is reported rather than thrown.
     */
    private fun clearHttpResponseCache() {
        try {
            val cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /**
     * After ready, results are handled live. Before ready, only the latest one is kept for
     * afterAppReady to replay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (DEBUG) Log.info("MainFragment.onActivityResult(), requestCode=$requestCode")
        if (this.appReady) {
            this.handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (this.myAppReadyActivityResult != null) Log.error("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        this.myAppReadyActivityResult = ReadyResult(requestCode, resultCode, data)
    }

    /**
     * On an orientation change, waits for a layout pass in which the view width differs from the
     * width read before the change. It then removes itself and dispatches onOrientationChange
     * once. For example, passes that still measure 1080 are ignored until the view reports a new
     * width such as 2340.
     */
    override fun onConfigurationChanged(config: Configuration) {
        val o = config.orientation
        super.onConfigurationChanged(config)
        if (this.orientation != o) {
            this.orientation = o
            val observer = requireView().viewTreeObserver
            val width = requireView().width
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        onOrientationChange.dispatch()
                    }
                }
            })
        }
    }

    fun setMainLocationInfo(value: LocationInfo) {
        Threads.getModelThread().assertThread()
        this.mainLocationInfo = value
    }

    /**
     * With saved state, a restored search fragment is detached now and reattached by
     * resumeFragments after ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.isFirstCreate = savedInstanceState == null
        setPaused(getHostActivity().isPaused())
        if (!this.isFirstCreate) {
            val fragment = this.locationSearchFragment
            this.removeLocationSearchOnResume = fragment != null
            if (fragment != null) this.childFragmentManager.beginTransaction().detach(fragment).commit()
        }
        val settings = ScreenSetup()
        settings.setup(requireActivity())
        this.appReviewService = HostApp.getInstance().reviewServices.create()
    }

    /**
     * Test flags are read from the launch intent here. runTestActions acts on them only when
     * DebugFlags.testActions is set.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        if (DEBUG) Log.info("MainFragment.onCreate(), action=" + requireActivity().intent.action)
        val intent = requireActivity().intent
        this.testingWidgets = intent.getBooleanExtra("testing_widgets", false)
        this.testingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        this.testingSale = intent.getBooleanExtra("testing_sale", false)
        this.testLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        this.testingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        this.testingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        this.testingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        this.testingAlarm = intent.getBooleanExtra("testing_alarm", false)
        this.testingRadar = intent.getBooleanExtra("testing_radar", false)
        this.testingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        this.testingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        this.testingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        this.testingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val t1 = System.currentTimeMillis()
        val rootView = inflater.inflate(R.layout.mobile_root_fragment, parent, false)
        Tracing.setEnabled(false)
        val window = requireActivity().window
        window.setBackgroundDrawable(null)
        // Each startup error returns the bare view before win exists, which turns the later
        // lifecycle overrides into early returns.
        val initError = HostApp.getInstance().initError
        if (initError != null) {
            this.showErrorDialog(initError)
            return rootView
        }
        if (Platform.isRslibLoadError) {
            ResourceErrorDialog.create(requireActivity(), "rslib").show()
            ErrorReporter.report(RuntimeException("Rslib load error reported"))
            return rootView
        }
        val f = Platform.failedResource
        if (f != null) {
            ResourceErrorDialog.create(requireActivity(), f).show()
            ErrorReporter.report(RuntimeException("Resource NOT found dialog shown"))
            return rootView
        }
        ++this.createCount
        if (this.createCount > 1) Log.error("MainFragment.onCreate() called more than 1 time, count=" + this.createCount)
        this.progressView = rootView.findViewById<ProgressView>(R.id.progress_view)!!
        this.guideController = GuideController(this)
        this.helpController = HelpController(this)
        if (YoModel.store != Store.HUAWEI) {
            this.extraController = ExtraIntentController(this)
        }
        this.overflowMenuController = OverflowMenuController(this)
        this.shareController = ShareController(this)
        this.fiveStarDialogController = FiveStarDialogController(this)
        if (YoModel.store != Store.HUAWEI) {
            this.surfaceController = SurfaceController(this)
        }
        this.alarmController = AlarmController(this)
        this.statisticsController = StatisticsController(this)
        this.exitAdController = ExitAdController(this)
        this.supportController = SupportController(this)
        this.testController = TestController(this)
        this.permissionUiController = PermissionUiController(this)
        // The fixed request codes are 19 for settings, 21 for location properties and 22 for the
        // sky eraser. Code 20 is added for each bound search fragment.
        this.activityResultController = ActivityResultController()
        this.activityResultController.addListener(19, this.optionsResultListener)
        this.activityResultController.addListener(21, this.locationResultListener)
        this.activityResultController.addListener(22, this.photoLandscapeResultListener)
        if (!DebugFlags.isDebug || YoModel.store == Store.HUAWEI) {
            this.runtimeController = PermissionHelper(this)
        }
        this.landscapeOrganizerController = LandscapeOrganizerController(this)
        this.landscapeCardController = LandscapeCardController(this.landscapeOrganizerController)
        this.landscapeCardController.landscapeOrganizerController = this.landscapeOrganizerController
        if (savedInstanceState != null) {
            this.landscapeOrganizerController.restoreState()
        }
        val layout = rootView.findViewById<RelativeLayout>(R.id.main_content)!!
        this.mainContentLayout = layout
        // The launch intent is handled only on first creation. win.onIntentReceived below runs every
        // time.
        if (this.isFirstCreate) this.handleIntent(intent)

        // Moment state comes from the launch intent. A parse error only shows a toast, and the
        // state object is still handed to the window.
        val state = SettingsState()
        try {
            state.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, I18n.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        win = MainWindow(this)
        win.rootView = rootView
        win.container = layout
        win.momentState = state
        // All four window listeners are added before win.start().
        win.onUiReadyEvent.add(uiReadyListener)
        win.onSoundChange.add(soundChangeListener)
        win.onReady.add(appReadyListener)
        win.stageSignal.add(stateListener)
        win.onIntentReceived(intent)
        win.start()
        val mainActivity = this.requireActivity() as MainActivity
        mainActivity.activitySignal.add(activityEventListener)
        this.orientation = this.requireContext().resources.configuration.orientation
        mainActivity.volumeControlStream = 3
        // A 5000 ms timer whose tick reapplies the system bars. afterAppReady starts it, and
        // glTouchListener restarts it on touches.
        this.hideSystemUiTimer = Timer(5000L, 1)
        this.hideSystemUiTimer.onTick.add(hideSystemUiListener)
        this.backStackController = BackStackController(this.win)
        val locationId = state.locationId
        // A location from the launch intent becomes the first back-stack entry.
        if (locationId != null) this.backStackController.pushLocation(locationId)
        val t2 = System.currentTimeMillis()
        if (DEBUG) Log.info("MainFragment.onCreateView(), ms=" + (t2 - t1))
        return rootView
    }

    /**
     * Leaves alarm mode and marks the fragment disposed, so queued or posted actions that check
     * isDisposed skip their work.
     */
    override fun onDestroy() {
        if (getHostActivity().isAlarmMode()) {
            getHostActivity().exitAlarmMode()
        }
        setDisposed(true)
        if (DEBUG) Log.info("MainFragment.onDestroy()")
        super.onDestroy()
    }

    /**
     * Releases what onCreateView and afterAppReady set up. The fps view and the options listener
     * exist only after ready, so they are released only when appReady is set. GL-side listeners
     * are removed only when GL is ready, and the location and bar listeners only after
     * registerListeners ran.
     */
    override fun onDestroyView() {
        if (!this::win.isInitialized) return super.onDestroyView()
        setDisposed(true)
        if (DEBUG) Log.info("MainFragment.onDestroyView()")
        this.win.onUiReadyEvent.remove(this.uiReadyListener)
        this.win.onSoundChange.remove(this.soundChangeListener)
        this.win.stageSignal.remove(this.stateListener)
        this.win.onReady.remove(this.appReadyListener)
        Prefs.setLastDestroyTime(Clock.now())
        this.helpController.dispose()
        this.extraController?.dispose()
        this.extraController = null
        this.guideController.dispose()
        this.adController?.dispose()
        this.adController = null
        this.hideSystemUiTimer.onTick.remove(this.hideSystemUiListener)
        this.overflowMenuController.stop()
        this.shareController.dispose()
        this.fiveStarDialogController.dispose()
        this.surfaceController?.dispose()
        this.surfaceController = null
        this.alarmController.dispose()
        this.permissionUiController.dispose()
        this.activityResultController.dispose()
        this.statisticsController.dispose()
        if (this.appReady) {
            this.fpsViewController.dispose()
        }
        this.exitAdController.dispose()
        this.billingController?.dispose()
        this.billingController = null
        this.runtimeController?.dispose()
        this.runtimeController = null
        val t = this.openLandscapeTask
        if (t != null) {
            if (t.isRunning()) {
                t.cancel()
            }
            this.openLandscapeTask = null
        }
        if (this.appReady) {
            Options.read.onChange.remove(optionsListener)
        }
        if (DebugFlags.isDebug) {
            val q = FileManager.getWriteTask()
            q.onStartSignal.remove(this.fileTaskStartListener)
            q.onFinishSignal.remove(this.fileTaskFinishListener)
        }
        (requireActivity() as MainActivity).activitySignal.remove(activityEventListener)
        if (this.win.isGlReady) {
            val yoStage = this.win.getStage()
            val h = yoStage.getGlView()
            val w = this.requireView().findViewById<RelativeLayout>(R.id.main_content)!!
            h.onGlTouch.remove(this.glTouchListener)
            h.setOnKeyListener(null)
            w.removeView(h)
            if (this.listenersRegistered) {
                // The GL thread controller is disposed before the final main location info is
                // saved on this thread.
                this.win.glThreadController.dispose(true)
                val location = this.win.glModel.location
                val mainInfo = location.mainInfo
                if (mainInfo == null) {
                    throw IllegalStateException("Required value was null.")
                }
                this.setMainLocationInfo(mainInfo)
                location.onChange.remove(this.locationDeltaListener)
                val screen = yoStage.getScreen()
                screen.getBottomBar().getSwipeArea().onSwipe.remove(this.swipeListener)
                screen.getTopBar().getSettingsButton().onClick.remove(this.settingsButtonListener)
            }
        }
        this.win.dispose()
        this.backStackController.dispose()
        this.landscapeOrganizerController.dispose()
        super.onDestroyView()
    }

    /**
     * Pauses the window in all cases. After ready it also mutes through updateVolume, and it
     * pauses the application only when busyCounter is 0.
     */
    override fun onPause() {
        if (!this::win.isInitialized) return super.onPause()
        super.onPause()
        if (DEBUG) Log.info("MainFragment.onPause()")
        setPaused(true)
        this.postResumed = false
        this.win.pause()
        if (!this.appReady) {
            return
        }
        this.alarmController.onPause()
        this.updateVolume()
        if (this.busyCounter == 0) {
            this.onApplicationPause()
        }
        this.clearHttpResponseCache()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!this.permissionUiController.handles(requestCode)) return
        this.permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onResume() {
        if (!this::win.isInitialized) return super.onResume()
        if (DEBUG) Log.info("MainFragment.onResume()")
        super.onResume()
        setPaused(false)
        this.win.resume()
        if (this.appReady) {
            this.updateVolume()
            this.applySystemBarsState()
            this.onAppResumed()
        }
        // A share requested earlier is performed here once and then cleared.
        if (this.pendingShare) {
            this.pendingShare = false
            this.shareController.share()
        }
        if (Build.VERSION.SDK_INT >= 21) {
            val r = this.runtimeController
            r?.onResume()
            return
        }
        if (NotificationPrefs.isOngoingEnabled()) {
            val intent = Intent("yo.notification.UPDATE")
            intent.setPackage(requireContext().applicationContext.packageName)
            requireActivity().startService(intent)
        }
    }

    /**
     * Registers for alarm starts and marks the UI as visible before super.onStart. Resuming the
     * surface and fragments waits for ready.
     */
    override fun onStart() {
        if (!this::win.isInitialized) return super.onStart()
        val alarmService = HostApp.getInstance().getAlarmService()
        alarmService.onAlarmStart.add(alarmStartedListener)
        alarmService.isUiVisible = true
        val t1 = System.currentTimeMillis()
        super.onStart()
        this.started = true
        this.trackSession()
        this.win.onStart()
        if (this.appReady) {
            this.resumeFragments()
        }
        val t2 = System.currentTimeMillis()
        if (DEBUG) Log.info("MainFragment.onStart(), ms=" + (t2 - t1))
    }

    /**
     * Saves the stop time that trackSession reads on the next start, and drops any pending alarm.
     */
    override fun onStop() {
        if (!this::win.isInitialized) return super.onStop()
        Prefs.setLastStopTime(Clock.now())
        val alarmService = HostApp.getInstance().getAlarmService()
        alarmService.isUiVisible = false
        alarmService.onAlarmStart.remove(alarmStartedListener)
        pendingAlarm = null
        if (DEBUG) Log.info("MainFragment.onStop()")
        this.started = false
        if (this.appReady) {
            this.stopSurface()
        }
        this.win.onStop()
        this.alarmController.onStop()
        super.onStop()
    }

    @TargetApi(23)
    fun requestFilePermission(callback: PermissionCallback) {
        this.permissionUiController.request(3, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), callback)
    }

    fun share() {
        this.shareController.share()
    }

    fun showProgress() {
        this.progressView.visibility = View.VISIBLE
        this.progressView.setText(I18n.get("Please wait..."))
    }

    fun hideProgress() {
        this.progressView.visibility = View.GONE
    }

    fun isAppReady(): Boolean {
        return this.appReady
    }

    /**
     * TV mode takes priority over menu key mode. Returns false when neither flag is set.
     */
    fun openTvOrKeyMenu(): Boolean {
        if (DebugFlags.tvMode) {
            this.win.glThreadController.queueEvent(object : Runnable {
                override fun run() {
                    win.getTvMenu().open()
                }
            })
            return true
        }
        if (DebugFlags.menuKeyMode) {
            this.win.glThreadController.queueEvent(object : Runnable {
                override fun run() {
                    win.getKeyMenu().open()
                }
            })
            return true
        }
        return false
    }

    /**
     * Throws when GL is not ready. Unlike incrementBusyCounter, it does not check appReady, so
     * each call lowers the count and closes one native window on the window.
     */
    fun decrementBusyCounter() {
        if (!win.isGlReady) {
            throw RuntimeException("gl thread is not ready")
        }
        --busyCounter
        win.closeNativeWindow()
    }

    /**
     * Before appReady only the count is raised and win.openNativeWindow is not called. afterAppReady applies
     * the whole count at once through beginNativeWindows.
     */
    fun incrementBusyCounter() {
        busyCounter++
        if (!this.appReady) return
        win.openNativeWindow()
    }

    /**
     * Handlers are asked in order, and the first one that consumes the press ends it: alarm,
     * search, an organizer fragment (popped from the back stack), the organizer controller, the
     * window, then the back stack. Before ready it returns false.
     */
    override fun onBackPressed(): Boolean {
        if (DEBUG) Log.info("MainFragment.onBackPressed()")

        if (!this.appReady) return false
        if (this.alarmController.onBackPressed()) return true

        val d = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (d != null && d.onBackPressed()) return true

        val fragmentManager = childFragmentManager
        val organizerFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizerFragment != null && organizerFragment is LandscapeOrganizerFragment) {
            fragmentManager.popBackStackImmediate()
            return true
        }

        if (this.landscapeOrganizerController.onBackPressed()) return true

        if (win.onBackPressed()) return true
        if (this.backStackController.onBackPressed()) return true

        val screenOrientation = this.win.context.resources.configuration.orientation
        val launchCount = HostApp.getInstance().getRemoteConfig().getLongParameter("exit_ad_minimal_launch_count")
        val licenseManager = YoModel.licenseManager
        // The exit ad opens only for free non-trial users without ad-free and with exit ads
        // allowed. The orientation must be 1 or the device must not be a phone, and the launch
        // count must reach the remote minimum unless this is a debug build.
        if (licenseManager.isFree() && !licenseManager.isTrial() && Prefs.isExitAdAllowed() && !AdPrefs.isAdFree()
            && (screenOrientation == 1 || !DeviceInfo.isPhone()) && (Prefs.getLaunchCount() >= launchCount || DebugFlags.isDebug)) {
            this.exitAdController.openDialog()
            return true
        }
        return false
    }

    fun showInterstitialAd() {
        val controller = this.win.getInterstitialController()
        controller?.requestShow()
    }

    /**
     * Replaces the activity intent, stores the parsed state for onAppResumed to apply, handles the
     * intent, and passes it to the window.
     */
    override fun onNewIntent(intent: Intent) {
        val t1 = System.currentTimeMillis()
        if (DEBUG) Log.log("MainFragment.onNewIntent(), action=" + intent.action)
        requireActivity().intent = intent
        val state = SettingsState()
        try {
            state.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, I18n.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        this.settingsState = state
        this.handleIntent(intent)
        this.win.onIntentReceived(intent)
        val t2 = System.currentTimeMillis()
        if (DEBUG) Log.log("MainFragment.onCreateView(), ms=" + (t2 - t1))
    }

    /**
     * Runs once, and a second call throws. It first applies the busy count gathered before ready,
     * then starts the controllers, adds touch and key listeners, and creates billing for the free
     * edition. The pause state decides between onApplicationPause (only with busyCounter 0) and
     * onAppResumed. It then replays deferred work: the pending intent, the guide when that intent
     * was not consumed, the held activity result, and the pending alarm.
     */
    fun afterAppReady() {
        Log.debug("MainFragment", "afterAppReady")
        if (isDisposed()) return
        if (this.appReady) throw IllegalStateException("App already started")
        this.appReady = true
        if (this.busyCounter != 0) this.win.beginNativeWindows(this.busyCounter)
        this.statisticsController.onAppReady()
        this.updateStatusBar()
        AlarmInitReceiver.init(this.activity)
        val location = this.win.glModel.location.mainInfo
        if (location == null) {
            throw IllegalStateException("Required value was null.")
        }
        this.setMainLocationInfo(location)
        val launches = Prefs.getLaunchCount() + 1L
        Prefs.setLaunchCount(launches)
        Analytics.setUserProperty("launch_count", "" + launches)
        this.overflowMenuController.start()
        this.fpsViewController = FpsViewController(this)
        this.fpsViewController.start()
        this.hideSystemUiTimer.start()
        this.exitAdController.start()
        val stage = this.win.getStage()
        stage.getGlView().onGlTouch.add(this.glTouchListener)
        if (AndroidUtil.hasKeyboard()) {
            stage.getGlView().setOnKeyListener(this.keyListener)
        }
        if (YoModel.isFree()) {
            val controller = SubscriptionController(this)
            this.billingController = controller
            controller.start()
        }
        if (this.started) this.resumeFragments()
        if (isPaused()) {
            if (this.busyCounter == 0) this.onApplicationPause()
        } else {
            this.onAppResumed()
        }
        this.updateVolumeAndSystemUi()
        Options.read.onChange.add(optionsListener)
        val intent = this.pendingIntent
        val intentConsumed: Boolean
        if (intent == null) {
            intentConsumed = false
        } else {
            intentConsumed = this.afterAppReadyHandleIntent(intent)
            this.pendingIntent = null
        }
        // The guide starts only when no pending intent was consumed.
        if (!intentConsumed) this.guideController.start()
        val t = this.myAppReadyActivityResult
        // A replayed result passes false as args[0], so result listeners leave the busy count as
        // it is for it. onReady comes before GL is marked ready, so the replay waits behind
        // markGlReady on the GL thread and then runs on the main thread.
        if (t != null) win.glThreadController.postFunction { Platform.getInstance().getMainThread().post { handleActivityResult(t.requestCode, t.resultCode, t.data, false) } }
        this.landscapeOrganizerController.onAppReady()
        this.testController.runTests()
        if (DebugFlags.isDebug) {
            val q = FileManager.getWriteTask()
            q.onStartSignal.add(this.fileTaskStartListener)
            q.onFinishSignal.add(this.fileTaskFinishListener)
        }
        // An alarm that started before ready is delivered now and then cleared.
        val h = this.pendingAlarm
        if (h != null) {
            this.alarmController.onAlarmStarted(h)
            this.pendingAlarm = null
        }
        if (YoModel.store == Store.HUAWEI) {
            val controller = this.runtimeController
            controller?.start(0) { Log.log("testAppUpdate(), callback") }
        }
        if (DebugFlags.testActions) {
            this.runTestActions()
        }
        val remoteConfig = HostApp.getInstance().getRemoteConfig()
        this.fiveStarDialogController.setMinStars(remoteConfig.getLongParameter("five_star_trick_min_stars").toInt())
    }

    /**
     * Runs a menu action that runMenuAction deferred, then resets the slot to -1.
     */
    override fun onPostResume() {
        if (DEBUG) Log.info("MainFragment.onPostResume()")
        this.postResumed = true
        val action = pendingMenuAction
        if (action != -1) {
            this.handleMenuAction(action)
            pendingMenuAction = -1
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (DEBUG) Log.info("onWindowFocusChanged(), hasFocus=$hasFocus")
    }

    @TargetApi(23)
    fun requestStoragePermission(permissions: Array<String>, callback: PermissionCallback) {
        this.permissionUiController.request(2, permissions, callback)
    }

    /**
     * Raises the busy count, registers a one-shot result listener, then starts the screen. The
     * listener reloads locations and lowers the count only when args[0] is true.
     */
    fun openCurrentWeatherSettings() {
        this.incrementBusyCounter()
        val intent = Intent(this.activity, CurrentWeatherSettingsActivity::class.java)
        this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
            override fun onEvent(value: ActivityResultController.Result?) {
                val result = value as ActivityResultController.Result
                onCurrentWeatherSettingsResult(result)
                if (result.args[0] as Boolean) {
                    decrementBusyCounter()
                }
            }
        })
        this.activityResultController.start(this, intent)
    }

    /**
     * Asserts the model thread, and throws until mainLocationInfo is set, which afterAppReady
     * does.
     */
    fun getLocationInfo(): LocationInfo {
        Threads.getModelThread().assertThread()
        val info = this.mainLocationInfo
        if (info == null) {
            throw IllegalStateException("Required value was null.")
        }
        return info
    }

    /**
     * Coordinates come from the geo location when the main location uses it. If latitude stays
     * NaN, both coordinates come from the main location's earth position instead. For example, a
     * fixed city without geo leaves both values NaN, so the city position is used. The busy count
     * drops on a result whose args[0] is true.
     */
    fun openRadar() {
        incrementBusyCounter()
        val b = this.win.glModel.location
        val manager = b.getLocationManager()
        val hasGeo = b.isMainGeoLocation()
        var lat = Double.NaN
        var lon: Double
        if (hasGeo) {
            val geoInfo = manager.getGeoLocationInfo()
            lat = geoInfo.getLatitude()
            lon = geoInfo.getLongitude()
        } else {
            lon = Double.NaN
        }
        if (lat.isNaN()) {
            val position = this.getLocationInfo().getEarthPosition()
            lat = position.getLatitude()
            lon = position.getLongitude()
        }
        val info = this.win.glModel.location.getMainInfo()
        if (info == null) {
            throw IllegalStateException("Required value was null.")
        }
        val radarParams = RadarActivity.createParams(info)
        val context = requireContext()
        val intent = RadarActivity.createIntent(context, lat, lon, radarParams, b.getMainResolvedId())
        this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
            override fun onEvent(value: ActivityResultController.Result?) {
                val result = value as ActivityResultController.Result
                if (result.args[0] as Boolean) {
                    decrementBusyCounter()
                }
            }
        })
        this.activityResultController.start(this, intent)
    }

    /**
     * Allows only one dialog at a time. beforeNativeWindowOpen here pairs with
     * afterNativeWindowClosed in the dismiss handler and does not touch busyCounter.
     */
    fun openReportWeatherDialog() {
        if (this.reportWeatherDialogOpen) {
            Log.warn("ReportWeatherDialog is already open")
            return
        }
        this.reportWeatherDialogOpen = true
        val dialog = ReportWeatherDialog()
        dialog.onDismissListener = DialogInterface.OnDismissListener { onReportWeatherDismissed(dialog) }
        win.beforeNativeWindowOpen(false)
        dialog.show(parentFragmentManager, "send_weather_dialog")
    }

    /**
     * After disposal nothing runs, not even the flag reset. Otherwise the native window closes and
     * a sent report shows the confirmation.
     */
    private fun onReportWeatherDismissed(dialog: ReportWeatherDialog) {
        if (isDisposed()) {
            return
        }
        this.win.afterNativeWindowClosed(false)
        this.reportWeatherDialogOpen = false
        if (dialog.isWeatherSent) this.showWeatherConfirmation()
    }

    /**
     * When no app handles the store URL, a web store page opens in the browser instead.
     */
    fun openStoreRatingPage() {
        val url = StoreUtil.getProductRatePageUrl()
        val intent = Intent("android.intent.action.VIEW")
        intent.setData(Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val webIntent = Intent("android.intent.action.VIEW")
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"))
            startActivity(webIntent)
        }
    }

    @TargetApi(16)
    fun openLiveWallpaper() {
        this.openLiveWallpaperPicker()
    }

    fun openWeatherSettings() {
        incrementBusyCounter()
        val intent = Intent(this.activity, WeatherSettingsActivity::class.java)
        this.activityResultController.onResult.once(object : EventListener<ActivityResultController.Result?> {
            override fun onEvent(value: ActivityResultController.Result?) {
                val result = value as ActivityResultController.Result
                onWeatherSettingsResult(result)
                if (result.args[0] as Boolean) {
                    decrementBusyCounter()
                }
            }
        })
        this.activityResultController.start(this, intent)
    }

    /**
     * Uses the in-app review flow only when remote config enables it and isInAppReviewSupported
     * passes. Otherwise it opens the store page.
     */
    fun openRateOrReview() {
        if (HostApp.getInstance().getRemoteConfig().getBooleanParameter("in_app_reviews") && this.isInAppReviewSupported()) {
            this.appReviewService.requestReview(requireActivity())
            return
        }
        this.openStoreRatingPage()
    }

    /**
     * Plays the splash animation and hides the splash view when the animation finishes.
     */
    private fun onLoadSplash() {
        val splashView = this.requireView().findViewById<View>(R.id.splash_view)!!
        val animation = SplashAnimation(splashView)
        animation.onFinish.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                splashView.visibility = View.GONE
            }
        })
        animation.start()
    }

    private fun onVolumeChange() {
        this.updateVolume()
    }

    /**
     * Volume is 0 while paused, and the saved sound volume otherwise.
     */
    fun updateVolume() {
        val volume = SoundPrefs.getVolume()
        val value = if (isPaused()) 0.0f else volume
        this.win.soundManager.setVolume(value)
    }

    /**
     * Search counts as a busy screen between its opened and closed events.
     */
    private fun onSearchOpened() {
        if (DEBUG) Log.info("MainFragment.onSearchOpened()")
        this.incrementBusyCounter()
    }

    private fun onSearchClosed() {
        if (DEBUG) Log.info("MainFragment.onSearchClosed()")
        this.decrementBusyCounter()
    }

    /**
     * Before onPostResume, a later call overwrites an earlier pending action, so only the last one
     * runs.
     */
    private fun runMenuAction(action: Int) {
        if (!this.postResumed) {
            pendingMenuAction = action
            return
        }
        this.handleMenuAction(action)
    }

    /**
     * An empty id without a home choice applies the manager only when something changed. Otherwise
     * the target is #home for a home choice, or when the id equals the fixed home while geo
     * location is off. Failing that it is the id, then the selected id. A new home gets a fixed
     * landscape id, becomes fixedHomeId and turns geo location off. An empty target falls back to
     * the recent location.
     */
    fun onLocationSearchResult(result: LocationSearchResult) {
        val locationId = result.locationId
        val isHome = result.isHome
        val isChanged = result.isChanged
        assertLocationIdNotEmpty(locationId)
        if (locationId != null) this.backStackController.onLocationSelected(locationId, isHome)
        this.showInterstitialAd()
        val manager = HostApp.getInstance().model.getLocationManager()
        if (TextUtils.isEmpty(locationId) && !isHome) {
            if (isChanged) manager.apply()
            return
        }
        val fixedId = manager.fixedHomeId
        var target = if (isHome) "#home" else locationId
        if (target == fixedId && !manager.isGeoLocationEnabled) target = "#home"
        if (target == null) target = manager.selectedId
        if (result.isNewHome && locationId != null) {
            val location = LocationInfoCollection.get(manager.resolveCityId(target))
            location.setLandscapeId("com.yowindow.village")
            location.apply()
            manager.fixedHomeId = locationId
            if (manager.isGeoLocationEnabled) manager.isGeoLocationEnabled = false
        }
        if (!TextUtils.isEmpty(target)) {
            manager.selectLocation(target, "#home" == target)
        } else {
            val recent = manager.recentLocation
            if (recent != null) {
                manager.selectLocation(recent)
            } else {
                Log.error("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0")
            }
        }
        manager.apply()
        this.win.reloadLandscape(true)
    }

    private fun assertLocationIdNotEmpty(locationId: String?) {
        Assert.isTrue(locationId != "", "Empty string NOT allowed")
    }

    /**
     * Asserts the main thread. The status bar is shown when Prefs makes it visible and the SDK is
     * 19 or later or fullscreen is off; SDK 30 and later use the insets controller, earlier ones
     * window flags. Every other case hides the status bar.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun updateStatusBar() {
        Platform.getInstance().getMainThread().assertThread()
        val window = requireActivity().window
        if (Prefs.isStatusBarVisible()) {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 19 || !Prefs.isFullscreen()) {
                if (sdk >= 30) {
                    val controller = window.insetsController ?: return
                    controller.show(WindowInsets.Type.statusBars())
                    return
                }
                window.clearFlags(1024)
                window.setFlags(1024, 2048)
                return
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = window.insetsController
            controller?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(1024, 1024)
        }
    }

    /**
     * For the free edition, both the host billing manager and billingController must exist, or it
     * throws. Then any state stored by onNewIntent is applied.
     */
    private fun onAppResumed() {
        if (YoModel.isFree()) {
            if (HostApp.getInstance().getBillingManager() == null) {
                throw IllegalStateException("BillingController is null")
            }
            val controller = this.billingController
            if (controller == null) {
                throw IllegalStateException("Required value was null.")
            }
            controller.onResume()
        }
        if (this.settingsState != null) {
            this.applyPendingLandscapeState()
        }
    }

    /**
     * Every intent is passed to statisticsController first. Actions are matched in the order
     * shown, and the first match returns true, so afterAppReady skips the guide. Unmatched actions
     * return false.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        Log.infoFormat("MainFragment", "afterAppReadyHandleIntent: %s", intent)
        val action = intent.action
        this.statisticsController.onIntent(intent)
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.open(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            showNewLandscapesGuide()
            return true
        }
        if (ExtraIntentMatcher.matches(intent)) {
            this.extraController?.handle(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            this.alarmController.handleIntent(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            requestWallpaperLocationPermission()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            requestOngoingNotificationPermission()
            return true
        }
        return if ("android.intent.action.VIEW" == action && intent.data != null) handleViewIntent(intent) else false
    }

    /**
     * Asserts the main thread. TV mode hides the status bar; otherwise the fullscreen preference
     * decides.
     */
    fun applySystemBarsState() {
        Platform.getInstance().getMainThread().assertThread()
        if (DebugFlags.tvMode) {
            val window = requireActivity().window
            val controller = WindowInsetsControllerCompat(window, this.mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.systemBarsBehavior = 2
            return
        }
        this.setFullscreen2(Prefs.isFullscreen())
    }

    fun onApplicationPause() {
        if (DEBUG) Log.info("onApplicationPause()")
        this.win.pauseApplication()
    }

    /**
     * Raises the busy count. The result comes back as request 22 to photoLandscapeResultListener,
     * and saved editor params are passed in when present.
     */
    fun openSkyEraser(uri: Uri?) {
        incrementBusyCounter()
        val bundle = PhotoLandscapeParams().load()
        val intent = Intent(this.activity, SkyEraserActivity::class.java)
        intent.action = "yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO"
        intent.data = uri
        if (bundle != null) intent.putExtra("extra_params", bundle)
        intent.putExtra("param_remove_source", false)
        this.activityResultController.startForResult(22, this, intent)
    }

    /**
     * Raises the busy count. The result comes back as request 19 to optionsResultListener.
     */
    fun openOptionsActivity() {
        if (DEBUG) Log.info("MainFragment.openOptionsActivity()")
        incrementBusyCounter()
        val intent = Intent(this.activity, SettingsActivity::class.java)
        intent.flags = intent.flags or 0x04000000
        this.activityResultController.startForResult(19, this, intent)
    }

    fun openSubscription(defaultIndex: Int) {
        this.openSubscriptionActivity(defaultIndex)
    }

    /**
     * The close listener removes itself, so each open lowers the busy count once.
     */
    fun openHelp() {
        helpController.onClose.add(object : EventListener<Event?> {
            override fun onEvent(value: Event?) {
                helpController.onClose.remove(this)
                decrementBusyCounter()
            }
        })
        incrementBusyCounter()
        helpController.open()
    }

    /**
     * Does nothing if search is already shown. Home search mode is forced when no fixed home
     * exists.
     */
    fun openLocationSearch(isInitialHomeSearch: Boolean = false) {
        val fragment = this.locationSearchFragment
        if (fragment != null) {
            Log.debug("MainFragment", "openLocationSearch: already openned")
            return
        }
        showLocationSearch(HostApp.getInstance().model.getLocationManager().fixedHomeId == null || isInitialHomeSearch)
    }

    /**
     * Throws without provider weather or a user weather id. The message says confirmed when the
     * user weather matches the provider weather, and fixed otherwise. With no earlier report it
     * always thanks. With an earlier report, each of 'send more often' and the confirmation
     * message has a 25% chance and thanks has 50%. The animation is built on the GL thread.
     */
    fun showWeatherConfirmation() {
        val providerWeather = win.glModel.momentModel.weatherController.getProviderWeather()
        if (providerWeather == null) {
            throw IllegalStateException("Required value was null.")
        }
        val weatherId = WeatherManager.userWeather.weatherId
        if (weatherId == null) {
            throw IllegalStateException("Required value was null.")
        }
        val weatherDescription = UserWeather.getDescriptionForId(weatherId)
        val message = if (UserWeather.isIdMatchingWeather(weatherId, providerWeather)) {
            "" + weatherDescription + ". " + I18n.get("Confirmed!")
        } else {
            "" + weatherDescription + ". " + I18n.get("Fixed!")
        }
        val lastReportTime = WeatherReportPrefs.getLastReportTime()
        val thanks = I18n.get("Thank you!")
        val text = if (lastReportTime != 0L && Math.random() < 0.5) {
            if (Math.random() < 0.5) I18n.get("Send weather more often") else message
        } else {
            thanks
        }
        win.glThreadController.queueFunction {
            if (isDisposed()) {
                return@queueFunction
            }
            val screen = win.getStage().getScreen()
            screen.setWeatherReportMessage(text)
            val animation = screen.createWeatherReportAnimation()
            screen.addChild(animation)
            animation.start()
        }
    }

    /**
     * Copy of one activity result taken before ready.
     */
    inner class ReadyResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

    companion object Factory {
        /**
         * Turns on the extra debug logging in this class.
         */
        @JvmField
        var DEBUG = false
    }
}
