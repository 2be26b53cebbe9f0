/*
 * Shows the loading state of the host's current landscape content: a status message, a progress
 * bar and a retry button. It follows the landscape's content task through four listeners (start,
 * progress, error and finish) and redraws everything through update(). Listeners are attached in
 * doStageAdded, moved to the new task on a landscape change, and detached in doStageRemoved. When
 * a load fails while the network is down, stageListener waits for connectivity and then requests
 * the content again. A Watcher driven by errorCheck is started after errors while connected, and
 * is cancelled on retry, finish, landscape change and stage removal.
 */
package app.header

import i18n.translate
import layout.FlowLayout
import util.Connectivity
import device.DeviceInfo
import core.Log
import rs.lib.gl.ui.LayoutContainer
import rs.lib.gl.ui.ContentPane
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.ProgressBar
import rs.lib.mp.pixi.Stage
import rs.lib.mp.task.Task
import core.DebugFlags
import util.LogHistory
import util.StackTraces
import util.Watcher
import yo.lib.mp.gl.core.CoreResources
import yo.lib.mp.gl.landscape.core.LandscapeChangeEvent
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * The host must already have a stage, or construction fails with IllegalStateException.
 * createBackground runs in the superclass argument, before the instance exists, so it lives in the
 * companion object.
 */
open class LandscapePanel(private val landscapeHost: LandscapeHost) : ContentPane(LayoutContainer(createBackground(checkNotNull(landscapeHost.stage)))) {
    /**
     * This is captured at construction and refreshed in doStageAdded and on each landscape change
     * event, so all listeners read the task of the landscape being tracked.
     */
    private var landscape = landscapeHost.landscape

    /**
     * This tracks whether stageListener is registered on Connectivity.onChange, so it is
     * never added twice or removed when absent.
     */
    private var errorListenerAttached = false


    /**
     * If it is true, the panel is never shown.
     */
    protected var forceHidden: Boolean = false

    protected lateinit var contentWatcher: Watcher

    /**
     * This reads the landscape field at call time. With no error it does nothing; otherwise it
     * re-requests the content with beginLoading false and redraws.
     */
    private val errorCheck = fun(): Unit {
        val contentTask = landscape.contentTask
        if (contentTask.error == null) {
            return
        }
        applyLoadingState(false)
    }
    /**
     * A retry cancels the watcher, then requests the content with beginLoading true.
     */
    private val retryListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            contentWatcher.cancel()
            applyLoadingState(true)
        }
    }

    /**
     * These three fields are assigned once in init and are shown or hidden only by update().
     */
    private val progressBar: ProgressBar
    private val messageField: Button
    private val retryButton: Button

    init {
        // This must come first, because later steps and any listener call use the lateinit
        // watcher.
        contentWatcher = Watcher(errorCheck)
        name = "landscapePanel"
        val stage = landscapeHost.stage ?: throw IllegalStateException("Required value was null.")
        val uiManager = stage.uiManager
        val scale = uiManager.scale
        val messageField = Button()
        messageField.name = "yo-transparent-button"
        messageField.setPressEffect("alpha")
        messageField.setHoverEffect("color")
        // The button is made non-interactive because it only displays status text. update() sets
        // its text and visibility.
        messageField.setInteractive(false)
        messageField.init()
        val uiStyle = uiManager.theme ?: throw IllegalStateException("Required value was null.")
        messageField.label.setFontStyle(uiStyle.fontStyle)
        messageField.setVisible(false)
        // This throws IllegalStateException if the pane has no content container.
        val container = checkNotNull(content)
        container.addChild(messageField)
        this.messageField = messageField
        progressBar = ProgressBar()
        progressBar.setColor(0xffffff)
        progressBar.setBackgroundColor(0xffffff)
        progressBar.setBarAlpha(0.8f)
        progressBar.setBackgroundAlpha(0.2f)
        // The bar height follows the UI scale; for example, scale 2 gives 16.
        progressBar.setHeight(8 * scale)
        container.addChild(progressBar)
        val retryButton = Button()
        retryButton.name = "yo-transparent-button"
        retryButton.setPressEffect("alpha")
        retryButton.setHoverEffect("color")
        retryButton.init()
        retryButton.label.setFontStyle(uiStyle.fontStyle)
        retryButton.label.setText(translate("Retry"))
        retryButton.setIconAlign(2)
        if (DeviceInfo.isFocusMode) {
            retryButton.setFocusable(true)
        }
        retryButton.isClickable = true
        retryButton.onAction.add(retryListener)
        retryButton.setIcon(CoreResources.instance.uiAtlas.getTexture("reload"))
        retryButton.setPivotX(0 * scale)
        retryButton.setPivotY(0 * scale)
        // The touch target is a square of 44 × scale on each side; for example, scale 2 gives 88
        // by 88.
        retryButton.minTouchWidth = 44 * scale
        retryButton.minTouchHeight = retryButton.minTouchWidth
        retryButton.setVisible(false)
        container.addChild(retryButton)
        this.retryButton = retryButton
        contentWatcher.name = "LandscapePanel, stage=${stage.name}"
    }

    /**
     * Task signal listeners are removed in doStageRemoved, not here. Here only the watcher and any
     * pending connectivity listener are released.
     */
    override fun doDispose() {
        contentWatcher.dispose()
        if (errorListenerAttached) {
            errorListenerAttached = false
            Connectivity.onChange.remove(stageListener)
        }
        super.doDispose()
    }

    companion object {
        private fun createBackground(stage: Stage): FlowLayout {
            val uiManager = stage.uiManager
            val scale = uiManager.scale
            val layout = FlowLayout()
            layout.setAlign(5)
            // The gap follows the UI scale; for example, scale 1.5 gives 6.
            layout.setGap(4 * scale)
            return layout
        }
    }
    /**
     * A new run stops a watcher left running from an earlier error, then redraws.
     */
    private val startListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            if (contentWatcher.isRunning()) {
                contentWatcher.stop()
            }
            update()
        }
    }
    private val progressListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val contentTask: Task = landscape.contentTask
            // With units 3 and totalUnits 12 this gives 0.25, so the bar shows 25. With 0 of 0 the
            // division is NaN, and the bar shows 0 instead.
            var value = contentTask.units.toFloat() / contentTask.totalUnits
            if (value.isNaN()) {
                value = 0f
            }
            progressBar.setProgress(value * 100)
        }
    }
    private val errorListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // This runs first, so the connectivity listener is attached when the error arrives
            // while offline.
            updateErrorListener()
            var contentTask: Task = landscape.contentTask
            if (contentTask.error != null) {
                if (contentTask.errorEvent == null) {
                    // Every error must come with an error event; a missing one is treated as a
                    // broken state and throws.
                    throw IllegalStateException("contentTask.getErrorEvent() is null, error=${contentTask.error}, contentTask.isFinished()=${contentTask.isFinished}")
                }
                if (Connectivity.instance.isConnected()) {
                    contentWatcher.start()
                }
            }
            update()
        }
    }
    private val finishListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val contentTask: Task = landscape.contentTask
            threadController.assertThread()
            // A finished task needs neither the watcher nor a pending connectivity listener. A
            // cancelled task returns before redrawing.
            contentWatcher.cancel()
            if (errorListenerAttached) {
                errorListenerAttached = false
                Connectivity.onChange.remove(stageListener)
            }
            if (contentTask.isCancelled) {
                return
            }
            update()
        }
    }
    private val stageListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            // Changes that leave the device offline are ignored, so the listener stays attached
            // until a connection appears.
            if (!Connectivity.isConnected()) {
                return
            }
            if (this@LandscapePanel.errorListenerAttached) {
                this@LandscapePanel.errorListenerAttached = false
                // The listener removes itself and clears the flag, so the reload is requested at
                // most once per attachment.
                Connectivity.onChange.remove(this)
            }
            // The reload is queued through the stage's thread controller rather than run directly
            // in the connectivity callback.
            checkNotNull(stage).threadController.queueEvent {
                applyLoadingState(true)
            }
        }
    }

    private val landscapeChangeListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val changeEvent = event as LandscapeChangeEvent
            val prevLandscape = changeEvent.previous
            if (prevLandscape != null) {
                val oldTask: Task = prevLandscape.contentTask
                // All four listeners are detached from the old task before attaching to the new
                // one, so events from the old landscape no longer reach this panel.
                oldTask.onStartSignal.remove(startListener)
                oldTask.onProgressSignal.remove(progressListener)
                oldTask.onErrorSignal.remove(errorListener)
                oldTask.onFinishSignal.remove(finishListener)
                // An outstanding content request on the previous landscape is released with
                // requestContent(false, true), as doStageRemoved also does.
                if (prevLandscape.isContentRequested()) {
                    prevLandscape.requestContent(false, true)
                }
            }
            val nextLandscape = changeEvent.next ?: throw IllegalStateException("Required value was null.")
            val task: Task = nextLandscape.contentTask
            task.onStartSignal.add(startListener)
            task.onProgressSignal.add(progressListener)
            task.onErrorSignal.add(errorListener)
            task.onFinishSignal.add(finishListener)
            // The field changes only after the new task's listeners are attached. Later steps then
            // read the new landscape's task.
            landscape = changeEvent.next ?: throw IllegalStateException("Required value was null.")
            contentWatcher.cancel()
            updateErrorListener()
            // If the new landscape's task already failed, a reload is requested at once.
            if (task.error != null) {
                applyLoadingState(true)
            }
            update()
        }
    }

    private fun applyLoadingState(beginLoading: Boolean) {
        // The request always passes true as its first argument; the caller picks beginLoading.
        // Every call redraws afterwards.
        landscape.requestContent(true, beginLoading)
        update()
    }

    /**
     * Listens for connection changes only while the content has failed and the network is not connected.
     */
    private fun updateErrorListener() {
        val contentTask: Task = landscape.contentTask
        if (contentTask.error == null || Connectivity.instance.isConnected()) {
            if (this.errorListenerAttached) {
                this.errorListenerAttached = false
                Connectivity.onChange.remove(this.stageListener)
            }
        } else if (!this.errorListenerAttached) {
            this.errorListenerAttached = true
            Connectivity.onChange.add(this.stageListener)
        }
    }

    private fun update() {
        val contentTask: Task = this.landscape.contentTask
        val landscapeHost: LandscapeHost = this.landscapeHost
        val currentLandscape = landscapeHost.landscape
        val stage = landscapeHost.stage ?: throw IllegalStateException("Required value was null.")
        val scale = stage.uiManager.scale
        val textField = this.messageField.textField ?: throw IllegalStateException("Required value was null.")
        // The text is kept 20 × scale narrower than the screen; for example, at scale 2 it is 40
        // narrower.
        textField.setMaxWidth(DeviceInfo.screenWidth() - 20 * scale)
        val error = contentTask.error
        val title = currentLandscape.info?.manifest?.name
        val showMessage: Boolean
        if (error != null) {
            // With title "Forest" and a user message, the text is two lines: the heading Landscape
            // "Forest", then the translated message. Without a user message, the translated word
            // Error is appended on the same line instead.
            var message = translate("Landscape")
            if (title != null) {
                message = message + " \"" + translate(title) + "\""
            }

            val errorMessage = error.userMessage
            val text = if (errorMessage != null) {
                """
                    $message
                    ${translate(errorMessage)}
                    """.trimIndent()
            } else {
                """$message ${translate("Error")}"""
            }
            this.messageField.setText(text)
            showMessage = true
        } else if (!contentTask.isRunning) {
            showMessage = false
        } else {
            this.messageField.setText(translate("Loading landscape..."))
            showMessage = true
        }
        this.messageField.setVisible(showMessage)

        // The bar is visible only while the task runs without error. The retry button is visible
        // only when there is an error.
        this.progressBar.setVisible(contentTask.isRunning && error == null)
        val value = contentTask.units.toFloat() / contentTask.totalUnits
        this.progressBar.setProgress((if (value.isNaN()) 0.0f else value) * 100)
        // The same missing-error-event state as in errorListener, but here it throws only in debug
        // builds. Otherwise it is logged with the error's construction stack and the recent log
        // history.
        if (error != null && contentTask.errorEvent == null) {
            val details = """
                    error=$error, contentTask.isFinished()=${contentTask.isFinished}, landscape=$landscape, error.constructionStack...
                    ${StackTraces.format(error.constructionStack)}
                    log...
                    ${LogHistory.dump()}
                    """.trimIndent()
            if (DebugFlags.isDebug) {
                throw IllegalStateException("LandscapePanel, contentTask.getErrorEvent() is null, $details")
            }
            Log.error("LandscapePanel, contentTask.getErrorEvent() is null", details)
        }
        this.retryButton.setVisible(error != null)
        // forceHidden overrides the message state. Otherwise the whole panel is visible exactly
        // when a message is shown.
        val visible = if (forceHidden) {
            false
        } else {
            showMessage
        }
        setVisible(visible)
        invalidate()
        apply()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The landscape may have changed while the panel was off stage.
        landscape = landscapeHost.landscape
        updateErrorListener()
        val task: Task = landscape.contentTask
        val error = task.error
        // The watcher is started only when the task has an error and the network is up. Offline
        // errors rely on the connectivity listener set just above.
        if (error != null && Connectivity.instance.isConnected()) contentWatcher.start()

        if (error != null) {
            if (task.isRunning) {
                applyLoadingState(true)
            } else {
                Log.warning("contentTask.getError() != null, but task not running, contentTask.getError()=$error")
            }
        }
        landscapeHost.onLandscapeChange.add(landscapeChangeListener)
        task.onStartSignal.add(startListener)
        task.onProgressSignal.add(progressListener)
        task.onErrorSignal.add(errorListener)
        task.onFinishSignal.add(finishListener)
        // The panel starts hidden, and update() then sets its real visibility from the task state.
        setVisible(false)
        update()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        // This mirrors doStageAdded: listeners are removed from the task of the landscape
        // currently tracked, which a landscape change may have replaced since the panel was added.
        landscapeHost.onLandscapeChange.remove(landscapeChangeListener)
        val task = landscape.contentTask
        task.onStartSignal.remove(startListener)
        task.onProgressSignal.remove(progressListener)
        task.onErrorSignal.remove(errorListener)
        task.onFinishSignal.remove(finishListener)
        contentWatcher.cancel()
        if (errorListenerAttached) {
            errorListenerAttached = false
            Connectivity.onChange.remove(stageListener)
        }
        // An outstanding content request is released when the panel leaves the stage.
        if (landscape.isContentRequested()) {
            landscape.requestContent(false, true)
        }
    }
}
