package app.main

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import engine.WindowEngine
import locationpermissions.LocationPermissions
import permission.PermissionCallback
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import util.Connectivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.repository.Options

/**
 * The main screen's window: the concrete [app.preload.YoWindow] that [MainFragment] creates
 * (the TV screen has its own). It owns the GL engine and answers the fragment's requests.
 */
class MainWindow(private val mainFragment: MainFragment) :
    app.preload.YoWindow(mainFragment.requireContext(), "main") {

    /** Sound settings may have changed; the fragment re-applies the volume. */
    val onSoundChange = Signal<Any>()

    private val locationAccess = LocationAccess()
    private val menu = Menu()

    private val soundOptionsListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            onSoundChange.dispatch(null)
        }
    }

    init {
        fragment = mainFragment
    }

    /**
     * The engine is built on the GL side the launch task made, before the window is ready (the
     * fragment's ready listener uses the stage) and before YoWindow attaches it in onGlReady.
     */
    override fun afterPreload() {
        val task = startTask
        if (controller == null && task != null) controller = WindowEngine(task)
        Options.read.onChange.add(soundOptionsListener)
        super.afterPreload()
    }

    /**
     * The header's landscape view shows the preloaded landscape; it is built before YoWindow
     * attaches the engine, so the pauses YoWindow replays reach the view's landscape controller.
     */
    override fun onGlReady() {
        val task = startTask as app.preload.MainPreloadTask
        if (task.isCancelled) return super.onGlReady()
        val v = app.header.MainLandscapeView(this)
        glView.glView.addChild(v)
        v.initialize(task)
        super.onGlReady()
        val locationAction = MainFragment.LocationButtonAction(mainFragment)
        v.headerController.locationButtonController.actionSignal.add { locationAction() }
        v.featurePanel?.actionSignal?.add { locationAction() }
    }

    override fun onDispose() {
        if (isLoadFinished) Options.read.onChange.remove(soundOptionsListener)
        super.onDispose()
    }

    private var stage: MainStage? = null

    /** The GL stage of this window: its screen, landscape loader and view. */
    fun getStage(): MainStage {
        var s = stage
        if (s == null) {
            s = MainStage(engine!!)
            stage = s
        }
        return s
    }

    fun getLocationPermissions(): LocationAccess? = locationAccess

    fun getTvMenu(): Menu = menu

    fun getKeyMenu(): Menu = menu

    /** The GL screen keeps no back stack of its own, so the press goes on to the fragment. */
    fun onBackPressed(): Boolean = false

    /** The app goes to the background with no dialog open: pending options are saved. */
    fun pauseApplication() {
        Options.write.invalidate()
    }

    /** The main screen sets its system bars itself (see MainFragment), so flags need no reply. */
    override fun onUiFlagsChanged(flags: Int) {
    }

    override fun requestPermission(callback: PermissionCallback) {
        requestPermissions(LocationPermissions.requiredPermissions(), callback)
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        mainFragment.requestStoragePermission(permissions, callback)
    }

    /**
     * Location access of the window's screen.
     */
    inner class LocationAccess {
        fun isGranted(): Boolean = LocationPermissions.hasLocationAccess()

        fun request(fragment: Fragment) {
            (fragment as MainFragment).requestStoragePermission(LocationPermissions.requiredPermissions(), object : PermissionCallback {
                /** A grant turns geo location on as the first start's grant does. */
                override fun onResult(grantResults: IntArray) {
                    if (!LocationPermissions.isGranted(grantResults)) return
                    val manager = YoModel.locationManager
                    manager.isGeoLocationEnabled = Connectivity.isOnline(context) && LocationPermissions.hasLocationAccess()
                    manager.apply()
                }
            })
        }
    }

    /**
     * The TV and menu-key menu: the overflow menu, opened on the main thread.
     */
    inner class Menu {
        fun open() {
            Handler(Looper.getMainLooper()).post {
                if (!isDisposed) mainFragment.overflowMenuController.open()
            }
        }
    }
}
