/*
 * Drives a live wallpaper's scene by keeping its location, landscape and moment in step with app
 * settings, home-location changes, random-landscape switches and widget moment events, and by
 * switching the GL surface between continuous and on-demand rendering. start() installs a one-shot
 * curtain listener whose firing runs subscribeToLocation(), which starts the stage and registers
 * location listeners. Work hops between threads: listener registration and landscape resolution
 * run on the main thread, while scene, task and render-mode work runs on the engine's GL thread.
 * Every deferred block checks disposed first, so callbacks queued before dispose() do nothing
 * afterwards.
 */
package app.wallpaper

import android.opengl.GLSurfaceView
import app.host.HostApp
import app.host.WidgetMomentChangeEvent
import core.ErrorReporter
import base.Threads
import core.Log
import platform.Platform
import model.SelectLocationTask
import model.WallpaperModel
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.thread.ThreadUtil
import settings.WallpaperSettings
import stage.Curtain
import text.TextUtil
import yo.lib.gl.stage.OpenLandscapeTask
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.RandomLandscapeController
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.repository.Options
import yo.wallpaper.EngineRenderer
import yo.wallpaper.Wallpaper

/**
 * Owns at most one pending OpenLandscapeTask and one pending SelectLocationTask; a new request
 * cancels the previous one of the same kind.
 */
class WallpaperController(val engine: Wallpaper.WallpaperEngine) {
  /**
   * Set only inside subscribeToLocation's main-thread block, and onPause()/onResume() return early
   * while it is false.
   */
  private var active = false
  private var started = false
  private var disposed = false
  /**
   * Starts true, so applyAnimationMode() changes nothing on its first call while animation is
   * enabled.
   */
  private var continuousRender = true

  init {
    if (debugEnabled) {
      Log.info("WallpaperController()")
    }
  }

  val model = WallpaperModel()
  private var engineRenderer: EngineRenderer? = null
  private lateinit var locationInfo: LocationInfo
  private var landscapeTask: OpenLandscapeTask? = null
  private var selectLocationTask: SelectLocationTask? = null
  /**
   * Location chosen through a widget moment event; null means "#home" wherever it is read.
   */
  private var requestedLocationId: String? = null


  /**
   * One-shot listener: it clears itself from the curtain before subscribing, so a second curtain
   * change cannot subscribe twice.
   */
  private val modelChangeListener: Curtain.Listener = object : Curtain.Listener {
    override fun onCurtainChange(curtainOn: Boolean) {
      engine.stage().stageController().curtain().setListener(null)
      subscribeToLocation()
    }
  }

  private val locationChangeListener: EventListener<Event?> = object : EventListener<Event?> {
    override fun onEvent(event: Event?) {
      updateLandscape(instant = false)
    }
  }


  /**
   * Fires when the watched LocationInfo changes; a landscape id stored in settings overrides the
   * per-location landscape.
   */
  private val homeLocationListener = object : EventListener<Event?> {
    override fun onEvent(event: Event?) {
      val settingsLandscapeId = WallpaperSettings.getLandscapeId()
      val landscapeManager = HostApp.getInstance().landscapeManager
      // Throws if neither the settings id nor the location's landscape resolves to an id.
      val landscapeId = checkNotNull(
        if (settingsLandscapeId != null) {
          landscapeManager.resolveLandscapeIdOrNull(settingsLandscapeId)
        } else {
          landscapeManager.resolveLandscapeIdForLocationId(requestedLocationId ?: "#home")
        }
      )
      engine.glThread().execute {
        applyLandscapeId(landscapeId)
      }
    }
  }

  private class EmptyListener : EventListener<Any?> {
    override fun onEvent(event: Any?) {
      // do nothing
    }
  }

  private val emptyListener: EventListener<Any?> = EmptyListener()

  /**
   * Needed while the surface is in RENDERMODE_WHEN_DIRTY, where frames are drawn only on request.
   */
  private val renderListener = object : EventListener<Any?> {
    override fun onEvent(event: Any?) {
      engine.glSurfaceView().requestRender()
    }
  }

  /**
   * Reacts only to deltas flagged as home changes, and moves the landscape update from the
   * delivering thread to the main thread.
   */
  private val locationDeltaListener = object : EventListener<Event?> {
    override fun onEvent(event: Event?) {
      if (disposed) return
      val delta = (event as DeltaEvent).delta as LocationDelta
      if (delta.home) {
        Threads.mainThread().execute {
          if (disposed) return@execute
          updateLandscape(false)
        }
      }
    }
  }

  /**
   * Subscribed only while the chosen landscape is "#random" and the main app is not paused; each
   * switch re-runs the landscape update.
   */
  private val randomSwitchListener = object : EventListener<Event?> {
    override fun onEvent(event: Event?) {
      Log.info("onRandomLandscapeChange(), currentId=" + HostApp.getInstance().landscapeManager.getRandomController().currentId)
      updateLandscape(false)
    }
  }

  /**
   * Throws instead of ignoring an event that arrives after dispose(), although dispose() removes
   * this listener when started is true.
   */
  private val settingsListener = object: EventListener<Event?> {
      override fun onEvent(event: Event?) {
        if (disposed) {
          Log.error("WallpaperController is disposed, skipped")
          throw RuntimeException("WallpaperController is disposed, skipped")
        }
        refreshWidget()
      }
    }


  /**
   * Copies the widget's moment into the wallpaper's moment model on the GL thread, then changes
   * location only when the event names another one.
   */
  private val widgetMomentListener = object : EventListener<Event?> {
    override fun onEvent(e: Event?) {
      val momentChange: WidgetMomentChangeEvent = e as WidgetMomentChangeEvent
      engine.glThread().call {
        val momentModel: MomentModel = engine.model().momentModel()
        momentModel.moment.assign(momentChange.moment)
        momentModel.invalidateAll()
        momentModel.apply()
        val location: Location = engine.model().location()
        // Matching either the raw id or the resolved id counts as the same location, so an alias
        // such as "#home" does not trigger a reselect.
        if (TextUtil.equal(location.id, momentChange.locationId) ||
          TextUtil.equal(location.resolvedId, momentChange.locationId)
        ) {
          return@call
        }
        selectLocationTask?.cancel()
        requestedLocationId = momentChange.locationId
        selectLocation(momentChange.locationId, false)
      }
    }
  }

  /**
   * Must get a resolved id; an id beginning with "#" is reported and rejected with an exception.
   */
  private fun applyLandscapeId(landscapeId: String) {
    val scene = engine.stage().scene()
    val landscapeView = scene.landscapeView()
    if (landscapeId.startsWith("#")) {
      ErrorReporter.setParam("landscapeId", landscapeId)
      throw IllegalArgumentException("unexpected landscape id")
    }
    var currentLandscapeId = checkNotNull(landscapeView.landscapeInfo()).id
    // Compares against the landscape already being opened, if any, so a pending open of the same
    // id is not restarted.
    val landscapeId2 = landscapeTask?.landscapeId ?: currentLandscapeId
    if (landscapeId2 == landscapeId) {
      return
    }
    // While a location switch is pending, the landscape is left to that task and its finish
    // callback.
    if (selectLocationTask != null) return
    openLandscape(landscapeId, false)
  }


  /**
   * Chooses between two actions: a different target location means a full location switch; the
   * same location means at most a landscape reopen.
   */
  private fun applyLocationChange(locationId: String, landscapeId: String, instant: Boolean) {
    val location = engine.model().location()
    val locationId2 = location.id
    // A pending SelectLocationTask's location counts as the current one; for example, with a
    // switch to "#home" pending and locationId "#home", no second switch starts.
    if ((selectLocationTask?.getLocationId() ?: locationId2) != locationId) {
      selectLocation(locationId, instant)
      return
    }

    val landscapeView = engine.stage().scene().landscapeView()
    val currentLandscapeId = checkNotNull(landscapeView.landscapeInfo()).id
    val landscapeId2 = landscapeTask?.landscapeId ?: currentLandscapeId
    // Ids are compared after normalizeId, so two spellings that normalize to the same landscape do
    // not cause a reopen.
    if (TextUtil.equal(
        LandscapeInfo.normalizeId(landscapeId2),
        LandscapeInfo.normalizeId(landscapeId)
      )
    ) {
      return
    }
    if (selectLocationTask != null) return
    openLandscape(landscapeId, false)
  }

  /**
   * Runs once the curtain first changes; everything after the stage start is deferred to the main
   * thread.
   */
  private fun  subscribeToLocation() {
    if (disposed) return

    val stageController = engine.stage().stageController()
    stageController.onChange.add(emptyListener)
    stageController.onRenderRequest.add(renderListener)
    // The stage controller is started only after its change and render-request listeners are in
    // place.
    stageController.start()

    var locationManager = HostApp.getInstance().model.locationManager()


    // Listener registration happens on the main thread; active is set only here, so onPause() and
    // onResume() do nothing until this block has run.
    Threads.mainThread().post {
      if (disposed) return@post
      val id = checkNotNull(locationManager.resolveId("#home"))
      locationInfo = LocationInfoCollection.get(id)

      locationInfo.onChange.add(homeLocationListener)

      locationManager.onChange.add(locationChangeListener)

      engine.model().location().onChange.add(locationDeltaListener)

      val moment = engine.model().momentModel().moment
      HostApp.getInstance().momentCollection.registerMoment("#home", moment)

      active = true
      // Read on the main thread before the GL call so the sleep decision uses the pause state at
      // registration time.
      var mainPaused = engine.isMainPaused()
      engine.glThread().call {
        if (disposed) return@call
        applyRenderMode()
        check(started)
        val controller = engine.stage().scene().animationController()
        if (mainPaused) {
          Log.info("onStart(), before requestSleep() because mainPaused")
          controller.requestSleep()
        }
      }
    }
  }

  /**
   * Applies current settings: options, render scale and landscape on the calling thread, then
   * animation mode and a scene invalidate on the GL thread.
   */
  private fun refreshWidget() {
    model.setOptions(WallpaperSettings.getOptions())
    updateRenderScale()
    updateLandscape(false)
    this.engine.glThread().post {
      if (disposed) return@post
      if (started) {
        applyAnimationMode()
      }
      engine.stage().scene().invalidate()
    }
  }

  /**
   * Must run on the GL thread after start(); it acts only when the animated setting differs from
   * continuousRender. Example: continuousRender true and animation off sets it false, requests
   * sleep, idles the renderer and switches to RENDERMODE_WHEN_DIRTY.
   */
  private fun applyAnimationMode() {
    check(started)
    val animate = WallpaperSettings.isAnimated()
    if (continuousRender == animate) return
    continuousRender = animate
    val controller = engine.stage().scene().animationController()
    if (animate) {
      Log.info("updateAnimationMode() before releaseSleep()")
      controller.releaseSleep()
    } else {
      Log.info("updateAnimationMode() before requestSleep()")
      controller.requestSleep()
    }
    engineRenderer?.setIdle(!animate)
    applyRenderMode()
  }

  /**
   * Asserts that the caller is on the GL thread before touching the surface's render mode.
   */
  private fun applyRenderMode() {
    val glThread = checkNotNull(ThreadUtil.currentThread())
    glThread.checker().assertThread()

    val glSurfaceView = engine.glSurfaceView()
    val renderMode = if (continuousRender) GLSurfaceView.RENDERMODE_CONTINUOUSLY else GLSurfaceView.RENDERMODE_WHEN_DIRTY
    glSurfaceView.renderMode = renderMode
    // Forces one frame so the scene is redrawn even when switching to on-demand mode.
    glSurfaceView.requestRender()
  }

  /**
   * A null id is logged and ignored; otherwise the LocationInfo listener is moved on the main
   * thread and the task is started on the GL thread.
   */
  fun selectLocation(locationId: String?, instant: Boolean) {
    if (locationId == null) {
      Log.warning("atomicSelectLocation(), locationId=null, skipped")
      return
    }
    val stage = engine.stage()
    Platform.instance().mainThread().post {
      if (disposed) return@post
      // Detaches from the previous LocationInfo first so only the new location's changes reach
      // homeLocationListener.
      if (this::locationInfo.isInitialized) this.locationInfo.onChange.remove(homeLocationListener)

      val resolvedId = checkNotNull(HostApp.getInstance().model.locationManager().resolveId(locationId))

      this.locationInfo = LocationInfoCollection.get(resolvedId)
      this.locationInfo.onChange.add(homeLocationListener)

      // A landscape id is supplied only for "#home"; for other ids it stays null.
      val landscapeId = if (locationId == "#home") {
        HostApp.getInstance().landscapeManager.resolveLandscapeIdForLocationId("#home")
      } else {
        null
      }

      engine.glThread().post {
        if (disposed) return@post
        val task =
          SelectLocationTask(
            stage.scene().animationController().landscapeHost(),
            locationId
          )
        task.setLandscapeId(landscapeId)
        engine.stage().stageController().runTask(task, instant)

        // The previous task is cancelled after the new one has been started, and the field then
        // points at the new one.
        this.selectLocationTask?.let {
          Log.warning("WallpaperController.atomicSelectLocation() SelectLocationTask is running, locationId=" + locationId)
          it.cancel()
        }
        this.selectLocationTask = task

        // Clears the field only if it still holds this task, so a newer task's reference survives
        // an older task's finish.
        task.onFinishCallback = Task.OnFinishListener { e: TaskEvent ->
          if (selectLocationTask === e.task()) {
            selectLocationTask = null
          }
          val task = e.task() as SelectLocationTask
          // Cancelled or failed switches stop here; only a successful switch triggers an instant
          // landscape update on the main thread.
          if (task.isCancelled || task.error != null) {
            return@OnFinishListener
          }
          engine.glThread().checker().assertThread()
          Platform.instance().mainThread().execute {
            if (disposed) return@execute
            updateLandscape(true)
          }
        }
      }
    }
  }

  /**
   * Sets disposed first so queued blocks bail out, then cancels pending tasks and removes the
   * listeners that start() and subscription added.
   */
  fun dispose() {
    if (debugEnabled) {
      Log.info("WallpaperController.dispose()")
    }
    disposed = true
    // The widget, settings and renderer cleanup happens only when start() has run.
    if (started) {
      var momentCollection = HostApp.getInstance().momentCollection
      momentCollection?.onWidgetMomentChange?.removeListener(widgetMomentListener)

      Options.read.onChange.removeListener(settingsListener)
      engineRenderer?.dispose()
    }
    model.setActive(false)
    landscapeTask?.cancel()
    landscapeTask = null
    selectLocationTask?.cancel()
    selectLocationTask = null
    if (started) {
      HostApp.getInstance().model.locationManager().onChange.remove(locationChangeListener)
    }
    if (this::locationInfo.isInitialized) {
      locationInfo.onChange.remove(homeLocationListener)
      engine.model().location().onChange.remove(locationDeltaListener)
    }
    val randomController = HostApp.getInstance().landscapeManager.getRandomController()
    if (randomController.onSwitch.has(randomSwitchListener)) {
      randomController.onSwitch.remove(randomSwitchListener)
    }
  }

  /**
   * Turns the model off, drops the render scale to zero if the main app is paused, puts the
   * animation to sleep and stops following random-landscape switches.
   */
  fun onPause() {
    if (!active) return
    model.setActive(false)

    updateRenderScale()
    // call, unlike post in onResume(), is used to run the GL-thread work here.
    engine.glThread().call {
      applyRenderMode()
      if (started) {
        val controller = engine.stage().scene().animationController()
        if (debugEnabled) {
          Log.info("onPause() before requestSleep()")
        }
        controller.requestSleep()
      }
    }
    val randomLandscapeController: RandomLandscapeController = HostApp.getInstance().landscapeManager.getRandomController()
    if (randomLandscapeController.onSwitch.has(randomSwitchListener)) {
      randomLandscapeController.onSwitch.remove(randomSwitchListener)
    }
  }

  /**
   * Model activity follows the animated setting; the landscape is refreshed because it may have
   * changed while paused, and the animation is woken on the GL thread.
   */
  fun onResume() {
    if (!active) return
    model.setActive(WallpaperSettings.isAnimated())
    updateRenderScale()
    updateLandscape(false)
    engine.glThread().post {
      applyRenderMode()
      if (started) {
        val controller = engine.stage().scene().animationController()
        if (debugEnabled) {
          Log.info("onResume() before releaseSleep()")
        }
        controller.releaseSleep()
      }
    }
  }


  /**
   * Must be called on the main thread; a scale of 0 is used while the main app is paused,
   * otherwise the settings value.
   */
  fun updateRenderScale() {
    Threads.mainThread().checkCurrent()
    val renderScale: Float =
      WallpaperSettings.getRenderScale()
    engine.renderScaleController().setScale(if (engine.isMainPaused()) 0f else renderScale)
  }


  fun createEngineRenderer() {
    engineRenderer = EngineRenderer(this)
  }

  /**
   * Must be called on the GL thread, as the assertion checks; applyAnimationMode() at the end
   * therefore runs on that thread.
   */
  fun start() {
    started = true

    val momentCollection = HostApp.getInstance().momentCollection
    momentCollection.onWidgetMomentChange.add(widgetMomentListener)

    val thread = engine.glThread()
    thread.checker().assertThread()
    thread.execute {
      val controller = engine.stage().stageController().curtain()
      controller.setListener(modelChangeListener)
    }


    // Captured before posting, so the main-thread block uses the location requested at the time of
    // the call.
    val locationId = requestedLocationId ?: "#home"
    Threads.mainThread().post {
      if (disposed) return@post
      refreshWidget()
      Options.read.onChange.add(settingsListener)

      val landscapeManager = HostApp.getInstance().landscapeManager
      val landscapeId = landscapeManager.findLandscapeIdForLocationId(locationId)

      val randomController = landscapeManager.getRandomController()

      // Random-landscape tracking begins only for "#random" and only while the main app is not
      // paused.
      if ("#random" == landscapeId) {
        if (!engine.isMainPaused()) {
          randomController.seeCurrent()
          if (!randomController.onSwitch.has(randomSwitchListener)) {
            randomController.onSwitch.add(randomSwitchListener)
          }
        }
      }
    }
    applyAnimationMode()
  }

  /**
   * Cancels any pending open, then runs a new OpenLandscapeTask that disposes itself and clears
   * landscapeTask when it finishes.
   */
  fun openLandscape(landscapeId: String, instant: Boolean) {
    landscapeTask?.cancel()
    val stage = engine.stage()

    val controller = stage.scene().animationController()
    val host = controller.landscapeHost()
    val task: OpenLandscapeTask = OpenLandscapeTask(host, landscapeId)
    task.onFinishCallback = Task.OnFinishListener { e: TaskEvent ->
      task.dispose()
      landscapeTask = null
    }
    stage.stageController().runTask(task, instant)

    landscapeTask = task
  }


  /**
   * Works out the wanted location and landscape on the calling thread, keeps the random-switch
   * subscription in step, then hands the resolved ids to applyLocationChange() on the GL thread.
   */
  private fun updateLandscape(instant: Boolean) {
    val locationId = requestedLocationId ?: "#home"

    val landscapeManager = HostApp.getInstance().landscapeManager


    // A landscape id in settings takes priority over the landscape tied to the location.
    val momentLandscapeId = WallpaperSettings.getLandscapeId()
    val landscapeId = momentLandscapeId ?: landscapeManager.findLandscapeIdForLocationId(locationId)


    val randomLandscapeController: RandomLandscapeController = landscapeManager.getRandomController()
    var randomLandscapeIsActive = randomLandscapeController.onSwitch.has(randomSwitchListener)
    // The random listener is present only in this branch; any other landscape id, or a paused main
    // app, removes it.
    if ("#random" == landscapeId && !engine.isMainPaused()) {
      if (!randomLandscapeIsActive) {
        randomLandscapeController.onSwitch.add(randomSwitchListener)
      }
      randomLandscapeController.seeCurrent()
    } else {
      if (randomLandscapeIsActive) {
        randomLandscapeController.onSwitch.remove(randomSwitchListener)
      }
    }
    // Throws if no landscape id was found; resolving turns an alias such as "#random" into a
    // concrete id before applyLandscapeId-style checks see it.
    val landscapeId2 = landscapeManager.resolveLandscapeId(landscapeId!!)
    engine.glThread().execute {
      if (disposed) return@execute
      applyLocationChange(locationId, landscapeId2, instant)
    }
  }

  companion object {
    /**
     * Gates the info logs in the constructor, dispose(), onPause() and onResume().
     */
    @JvmField
    var debugEnabled = false
  }
}
