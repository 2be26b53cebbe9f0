/*
 * Launch logic: initialize() sets a fresh GlModel and GL view on the window, shows the wait screen
 * and adds glPreloadTask as a child. glPreloadTask holds the core texture load, the UI load and
 * the glWaitLocationSelection parallel task. When the UI load succeeds, applyUiLoad() installs the
 * atlas and theme and then fires the window's onUiReadyEvent. doStart() arms a one-minute
 * stuck-launch timer; finishing stops it, and window stop and start pause or restart it.
 * loadLandscape() appends a landscape load to the running glPreloadTask and marks
 * mainLoadLandscapeTask done when that load ends, so a subclass must initialize
 * mainLoadLandscapeTask first.
 */
package app.window

import android.graphics.Color
import android.os.Build
import yo.lib.mp.gl.landscape.core.LandscapeContext
import clock.Timer
import core.ErrorReporter
import core.DebugFlags
import core.Log
import base.Threads
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TutorialTask
import rs.lib.mp.task.ParallelTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import theme.UiTheme
import wd.WaitScreenController
import yo.lib.mp.gl.core.GlTask
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeFactory
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

/**
 * App launch task: sets up the GL view, loads core textures and the UI atlas,
 * waits for location selection and loads the landscape.
 */
abstract class LaunchTask(window: AppWindow) : Task() {
	open val window: AppWindow
	lateinit var landscapeContext: LandscapeContext
	lateinit var locationId: String
	lateinit var landscapeId: String
	lateinit var launchStuckTimer: Timer
	/**
	 * Holds the latest landscape load; the landscape getter throws an IllegalStateException until
	 * loadLandscape() has run.
	 */
	private var landscapeLoadTask: LandscapeLoadTask? = null
	lateinit var glPreloadTask: Task
	lateinit var uiLoadTask: GlTask
	protected lateinit var mainLoadLandscapeTask: ParallelTask
	var isMainLoadFinished = false
	protected var landscapeLoaded: Boolean = false
	lateinit var glWaitLocationSelection: ParallelTask

	/**
	 * Landscape of the current landscape load-task
	 */
	val landscape: Landscape
		get() = checkNotNull(landscapeLoadTask).getLandscape()

	protected var skipLaunchTimer = false
	private val onFinishListener = object : Task2.OnFinishListener {
		override fun onFinish(event: TaskEvent) {
			val task = event.getTask()
			// The UI is applied only while the launch is still unfinished and the UI task
			// succeeded; otherwise the result is dropped with a debug log.
			if (!isFinished && !task.isCancelled && task.error == null) {
				applyUiLoad()
			} else {
				Log.debug("glOnUiLoadFinish() skipped")
			}
		}
	}

	private fun applyUiLoad() {
		val glViewHost = window.glView
		val waitScreenController = glViewHost.waitScreenController
		val drawController = waitScreenController.getView()
		// Returns before any view state changes if the UI task was cancelled; checkNotNull below
		// throws if a finished task has no atlas.
		if (uiLoadTask.isCancelled) return

		val atlas: TextureAtlas = checkNotNull(uiLoadTask.getAtlas())
		val glView = glViewHost.glView
		glView.setUiAtlas(atlas)
		glView.fontManager.setAtlas(atlas)
		// The atlas is detached from the task only after both the view and the font manager hold
		// it.
		uiLoadTask.detachAtlas()

		val uiManager = glView.uiManager
		val uiTheme = createUiTheme()
		uiManager.setTheme(uiTheme)
		drawController.setFontStyle(uiTheme.getFontStyle())
		drawController.setSmallFontStyle(uiTheme.getSmallFontStyle())
		drawController.setTemperatureFontStyle(uiTheme.getTemperatureFontStyle())
		val drawContext = drawController.getState()
		// locationId may still be unset when the UI finishes loading; the guard avoids reading an
		// uninitialized lateinit.
		if (::locationId.isInitialized) drawContext.setLocationId(locationId)
		drawController.setState(drawContext)
		glView.setBackgroundColor(Color.TRANSPARENT)
		// The ready event goes first through the stage queue and then through the Threads
		// controller. The disposed check is made at the last hop, so a window disposed in between
		// fires nothing.
		glViewHost.stage.post(object : Runnable {
			override fun run() {
				Threads.getController().post {
					if (!window.isDisposed) window.onUiReadyEvent.dispatch(null)
				}
			}
		})
	}

	private fun createUiLoadTask(): GlTask {
		val stage = window.glView.stage
		val result = GlTask(stage)
		result.name = "App.uiLoadTask"
		val uiLoadTask = TutorialTask(stage, "tutorial", 2)
		// Copies the atlas to window.uiAtlas only on success, so a failed load leaves any earlier
		// value in place.
		uiLoadTask.onFinishCallbackFun = {
			if (uiLoadTask.isSuccess) window.uiAtlas = uiLoadTask.getAtlas()
		}
		result.add(uiLoadTask)
		return result
	}

	/**
	 * window.soundManager must already be set, because the LandscapeContext built below reads it
	 * and it is a lateinit.
	 */
	fun initialize() {
		window.isFirstRun = true
		window.glModel = GlModel(window.clientItem)
		window.glView = createGlView()
		val glViewHost = window.glView

		val glView = glViewHost.glView
		glView.name = "App stage"
		glView.setBackgroundColor(1146545)
		landscapeContext = LandscapeContext(glView.renderer, window.glModel.momentModel, window.soundManager)
		val wc = WaitScreenController(glViewHost.stage)
		wc.name = "WaitScreenController.App"
		glViewHost.waitScreenController = wc
		val box: Container = wc.getView()
		glView.addChild(box)
		box.setVisible(true)
		wc.start()

		glPreloadTask = Task()
		this.glPreloadTask.name = "glPreloadTask"
		val glTexturesLoad = glView.coreTexturesRepo.createLoadTask(glViewHost.stage)
		this.glPreloadTask.add(glTexturesLoad)
		uiLoadTask = createUiLoadTask()
		uiLoadTask.onFinishCallback = onFinishListener
		this.glPreloadTask.add(uiLoadTask)
		glWaitLocationSelection = ParallelTask()
		this.glWaitLocationSelection.name = "glLocationSelectedTask"
		this.glPreloadTask.add(glWaitLocationSelection)
		glWaitLocationSelection.start()
		// Adding glPreloadTask makes the launch depend on textures, UI and location selection, and
		// loadLandscape() later adds to it.
		add(glPreloadTask)
	}

	fun resetLaunchTimer() {
		// skipLaunchTimer suppresses the restart; the timer is created in doStart(), so this must
		// not be called before start.
		if (skipLaunchTimer) return
		launchStuckTimer.reset()
		launchStuckTimer.start()
	}

	fun stopLaunchTimer() {
		launchStuckTimer.stop()
	}

	/**
	 * The window came to the foreground during the launch: the stuck timer runs again from zero.
	 */
	fun onWindowStart() {
		// The isRunning guard keeps window callbacks from touching launchStuckTimer before
		// doStart() has assigned it or after the launch ended.
		if (!isRunning) return
		resetLaunchTimer()
	}

	/**
	 * The window went to the background during the launch: a stopped app is not stuck.
	 */
	fun onWindowStop() {
		if (!isRunning) return
		stopLaunchTimer()
	}

	override fun doFinish(e: TaskEvent) {
		super.doFinish(e)
		// Runs on every finish, successful or not, so no stuck report fires after the launch has
		// ended.
		launchStuckTimer.stop()
	}

	override fun doStart() {
		super.doStart()
		// Reports a stuck launch if the task is still running after a minute
		val timer = Timer(60000, 1)
		timer.onTick.add(object : EventListener<Event> {
			public override fun onEvent(event: Event) {
				// The listener removes itself, so each launch reports at most once.
				timer.onTick.remove(this)
				val manufacturer = Build.MANUFACTURER
				val model = Build.MODEL
				// Reporting is skipped for one device manufacturer, for one device model, and when
				// the debug flag is set.
				if ("TrendMicro" != manufacturer && "vivo X9" != model && !DebugFlags.ignoreStuckTrap) {
					ErrorReporter.logException(IllegalStateException("Launch stuck"))
				}
			}
		})

		timer.start()
		launchStuckTimer = timer
	}

	/**
	 * Must be called on the GL thread while glPreloadTask is running; either check throws
	 * otherwise. On finish, isGlModelSet becomes true only if setGlModel was requested and the
	 * load succeeded, so (true, failed) gives false. done() is queued on the Threads controller
	 * and skipped if the launch has already finished, and the load task is disposed right after
	 * its callback.
	 */
	fun loadLandscape(landscapeId: String, setGlModel: Boolean) {
		window.glThreadController.checkThread()
		val landscapeLoadTask = LandscapeFactory.createLoadTask(landscapeContext, landscapeId)
		landscapeLoadTask.onFinishCallback = object : Task2.OnFinishListener {
			override fun onFinish(e: TaskEvent) {
				val ok: Boolean = landscapeLoadTask.isSuccess
				landscapeContext.isGlModelSet = setGlModel && ok
				Threads.getController().enqueue {
					if (!isFinished) mainLoadLandscapeTask.done()
				}
				landscapeLoadTask.dispose()
			}
		}

		this.landscapeLoadTask = landscapeLoadTask
		check(glPreloadTask.isRunning)
		glPreloadTask.add(landscapeLoadTask, true)
	}

	init {
		this.window = window
	}

	abstract fun createGlView(): GlViewHost
	abstract fun createUiTheme(): UiTheme
}
