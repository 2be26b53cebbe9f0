/*
 * An abstract app window that tracks its own lifecycle flags, fires an event for each transition
 * and runs a single launch task. start() calls beforeStart(), then creates the subclass's
 * LaunchTask and starts it. When that task finishes, preloadListener calls onPreloadFinished(),
 * which runs afterPreload() at once and posts markGlReady() to the GL thread, so
 * glThreadController must be set by then. pause() and resume() release or request high-accuracy
 * location only after the location load has succeeded, and the init block covers a load that
 * finishes while the window is already resumed.
 */
package app.window

import sound.SoundManager
import core.ErrorReporter
import core.Log
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.thread.ThreadController
import yo.lib.mp.model.YoModel

abstract class AppWindow(val clientItem: String) {
	lateinit var glThreadController: ThreadController
	/**
	 * Reading the lateinit glThreadController before it is assigned throws, so callers can check
	 * here first.
	 */
	fun hasGlThreadController(): Boolean = ::glThreadController.isInitialized
	var preloadStarted = false
		private set
	var isLoadFinished = false
		private set
	/**
	 * The window starts out stopped and paused, so the first onStart() and resume() calls do not
	 * log the "already" warnings.
	 */
	var isStopped = true
		private set
	var isActive = false
	var isFirstRun = false
	var isGlReady = false
		private set
	var isDisposed: Boolean = false
		private set
	var isPaused = true
		private set
	val onCreateEvent = EventDispatcher<Any>()
	val onStartEvent = EventDispatcher<Any>()
	val onStopEvent = EventDispatcher<Any>()
	val onResumeEvent = EventDispatcher<Any>()
	val onPauseEvent = EventDispatcher<Any>()
	val onUiReadyEvent = EventDispatcher<Any>()


	/**
	 * Runs beforeStart() and starts the preload.
	 */
	fun start() {
		beforeStart()
		startPreload()
	}

	fun pause() {
		if (debug) Log.debug("App.pause()")
		// A repeated pause returns early, so pause listeners and onPause() run once per pause.
		if (isPaused) {
			Log.warn("App.pause(), already paused")
			return
		}
		isPaused = true
		// Before the location load succeeds there is no high-accuracy request to release; the init
		// callback handles the request side for that case.
		if (YoModel.locationManager.loadTask.isSuccess) stopHighAccuracy()
		onPauseEvent.dispatch(null)
		onPause()
	}

	fun resume() {
		if (debug) Log.debug("App.resume()")
		// Unlike pause(), a repeated resume only logs and still dispatches the event and calls
		// onResume() again.
		if (!isPaused) Log.warn("App.resume(), already resumed")
		isPaused = false
		if (YoModel.locationManager.loadTask.isSuccess) startHighAccuracy()
		onResumeEvent.dispatch(null)
		onResume()
	}

	fun onStart() {
		if (debug) Log.debug("App.onStart()")
		if (!isStopped) Log.warn("App.onStart(), already started")
		isStopped = false
		onStartEvent.dispatch(null)
		onStartHook()
	}

	fun onStop() {
		if (debug) Log.debug("App.onStop()")
		if (isStopped) Log.warn("App.onStop(), already stopped")
		isStopped = true
		onStopEvent.dispatch(null)
		onStopHook()
	}

	private fun stopHighAccuracy() {
		val locationMonitor = YoModel.locationManager.geoLocationMonitor
		locationMonitor.releaseHighAccuracy()
	}

	private fun startHighAccuracy() {
		val locationMonitor = YoModel.locationManager.geoLocationMonitor
		locationMonitor.requestHighAccuracy()
	}

	protected abstract fun beforeStart()
	protected abstract fun afterPreload()
	protected abstract fun createStartTask(): LaunchTask
	protected abstract fun onGlReady()
	protected abstract fun onPause()
	protected abstract fun onResume()
	protected abstract fun onStartHook()
	protected abstract fun onStopHook()

	/**
	 * Creates and starts the launch task.
	 */
	private fun startPreload() {
		if (debug) Log.debug("AndroidWindow.preload(), role=$role")
		// The flag makes start() effective once per instance; a second call is reported and
		// skipped.
		if (preloadStarted) {
			ErrorReporter.logException(IllegalStateException("startPreload() started for the second time, skipped"))
			return
		}
		preloadStarted = true
		val task = createStartTask()
		// Kept so that dispose() can cancel the launch.
		startTask = task
		task.onFinishCallback = preloadListener
		task.start()
	}

	private fun markGlReady() {
		isGlReady = true
		onGlReady()
	}

	/**
	 * afterPreload() runs on the calling thread right away, while onGlReady() runs later on the GL
	 * thread, so afterPreload() can run before isGlReady is true.
	 */
	fun onPreloadFinished() {
		isLoadFinished = true
		glThreadController.post(object : Runnable {
			override fun run() {
				// The window may be disposed between the post and the run; the check keeps
				// onGlReady() from running on a disposed window.
				if (!isDisposed) {
					markGlReady()
				}
			}
		})
		afterPreload()
	}

	fun dispose() {
		// The flag is set before cancelling, so a pending GL runnable or a late preload callback
		// sees the window as disposed.
		isDisposed = true
		if (startTask != null) {
			startTask!!.cancel()
			startTask = null
		}
		onDispose()
	}

	open fun onDispose() {
	}

	/**
	 * In the shown code this is only read by the debug log in startPreload().
	 */
	var role = 1
	lateinit var glModel: GlModel
	lateinit var glView: GlViewHost
	var uiAtlas: TextureAtlas? = null
	/**
	 * Task that is responsible for app launch.
	 */
	protected var startTask: LaunchTask? = null
	lateinit var soundManager: SoundManager
	/**
	 * A cancelled launch or a disposed window stops here. A launch that failed is reported with
	 * its error as a custom key, but onPreloadFinished() still runs, so an error does not block
	 * the window from becoming ready.
	 */
	private val preloadListener = object : Task2.OnFinishListener {
		override fun onFinish(event: TaskEvent) {
			if (debug) Log.debug("YoWindow.onPreloadFinish()")
			if (event.getTask().isCancelled) {
				if (debug) Log.debug("YoWindow.onPreloadFinish(), cancelled")
				return
			}
			if (isDisposed) {
				return
			}
			val error = event.getTask().error
			if (error != null) {
				Log.warn("Preload task finished with an error, error=" + error)
				val reporter = ErrorReporter
				reporter.setCustomKey("error", error.toString())
				reporter.logException(IllegalStateException("Preload task finished with an error"))
				if (isDisposed) {
					return
				}
			}
			onPreloadFinished()
		}
	}

	companion object {
		@JvmField
		var debug: Boolean = false
	}

	init {
		// Registered at construction. Because isPaused starts true, high accuracy is requested
		// here only if resume() ran before the location load finished; otherwise resume() requests
		// it.
		YoModel.locationManager.loadTask.runWhenFinished { onLocationLoadFinish() }
	}

	private fun onLocationLoadFinish() {
		if (isPaused) return
		startHighAccuracy()
	}
}
