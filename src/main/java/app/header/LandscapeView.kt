/*
 * Hosts the landscape view and the HUD and ties them to the controllers that surround them.
 * initialize builds the landscape controller and its view, registers touch and landscape
 * listeners, then has the subclass build its controllers through createControllers, attaches the
 * debug, parallax and UI scheme controllers, and finally flushes the main queue. Many members are
 * lateinit and filled only by initialize or createControllers, so using them earlier throws.
 * Speech bubbles raise and lower a request counter, and changeEvent fires whenever the busy state
 * flips. Drag handling expects startDrag, then any number of updateDrag calls, then finishDrag,
 * and it drives the inspector folder phase.
 */
package app.header

import app.controller.DebugPanelController
import app.controller.UiSchemeController
import app.copyright.CopyrightBar
import app.eventbox.EventBox
import app.game.Game
import app.landscape2.HeroTextAnimation
import app.landscape2.InspectorFolderController
import app.landscape2.LandscapeTrialController
import app.landscape2.NanoMonitor
import app.landscape2.ParallaxPanelController
import app.main.MainFragment
import app.main.SparkEffect
import app.preload.MainPreloadTask
import app.preload.YoWindow
import core.DebugFlags
import core.ErrorReporter
import device.DeviceInfo
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.gl.ui.LayoutContainer
import rs.lib.mp.gl.ui.HudReadConflict
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Sprite
import platform.Platform
import rs.lib.mp.event.Signal
import tween.Tween
import tween.TweenFactory
import math.MathUtil
import yo.gl.AndroidYoTheme
import yo.gl.EdgeLayout
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.gl.landscape.core.Landscape

abstract class LandscapeView(val app: YoWindow) : LayoutContainer() {
    @JvmField
    val changeEvent = Signal<Event>()
    /**
     * Number of speech bubbles started and not yet disposed; change it only through
     * updateActiveRequestCount so changeEvent stays in step.
     */
    private var activeRequestCount = 0
    /**
     * Setting the same index does nothing. Any other value refreshes controllers that are
     * lateinit, so it must not be set before initialize and createControllers have run.
     */
    var viewIndex = 0
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidate()
            liveButtonController.updateVisibility()
            timeIndicatorController.refresh()
            inspectorFolderController.update()
            restoreLandscapeViewButtonController.update()
            precipitationChanceController.refresh()
            infoFlowController.refreshVisibility()
            reportWeatherButton.refresh()
        }

    @JvmField
    protected val backgroundShape = Quad()
    val landscapeView
        get() = landscapeController.view

    val landscape: Landscape
        get() = landscapeView.landscape

    val landscapeContext
        get() = landscapeController.context

    val isBusy: Boolean
        get() = activeRequestCount != 0

    @JvmField
    var baseY = 0f
    /**
     * Set at the start of initialize; disposal skips teardown of initialize-created objects while
     * it is false.
     */
    private var initialized = false

    init {
        backgroundShape.setColor(0)
    }

    /**
     * Example: going from 0 to 1 or from 1 to 0 dispatches changeEvent, while going from 1 to 2
     * only stores the count.
     */
    private fun updateActiveRequestCount(count: Int) {
        if (activeRequestCount == count) {
            return
        }
        val oldIsBusy = this.isBusy
        activeRequestCount = count
        if (oldIsBusy != isBusy) {
            changeEvent.dispatch(null)
        }
    }

    /**
     * Maps the scene's cloudY from the hero container into this container through global
     * coordinates. The bubble starts at scrollOffset and moves 20% of the way toward the cloud
     * when the cloud lies below it, so scrollOffset 100 and cloudY 600 give y 200. A NaN cloudY
     * leaves it at scrollOffset.
     */
    private fun createSpeechBubble(messageText: String): HeroTextAnimation {
        val uiManager = app.engine!!.stage.uiManager
        val theme = uiManager.theme as AndroidYoTheme

        val c = landscape.scene
        val heroContainer = c.content.container
        // scratchPoint is shared with other calls; only its y is set here and read back.
        scratchPoint.y = c.cloudY
        heroContainer.localToGlobal(scratchPoint, scratchPoint)
        globalToLocal(scratchPoint, scratchPoint)
        val cloudY = scratchPoint.y

        val bubble = HeroTextAnimation(theme, this)
        bubble.x = width / 2.toFloat()
        bubble.y = scrollOffset
        if (!java.lang.Float.isNaN(cloudY)) {
            if (scrollOffset < cloudY) {
                bubble.y = scrollOffset + (cloudY - scrollOffset) * .2f
            }
        }
        bubble.setAlign(HeroTextAnimation.topAlign)
        val textScale = 1.2f
        bubble.setScaleStart(textScale)
        bubble.setScaleEnd(textScale * 2)
        bubble.setDuration(4000L)
        // The casts throw if the styles are not a Float and an Int. A missing color is recorded on
        // the error reporter with the current scheme before throwing.
        val alpha = uiManager.getStyle("alpha") as Float
        val txtColor = uiManager.getStyle("color")
        if (txtColor == null) {
            ErrorReporter.instance.setParam("scheme", uiManager.scheme.toString())
            throw IllegalStateException("color is null, see scheme variable")
        }
        bubble.setColor(txtColor as Int)
        bubble.alpha = alpha
        val textView = bubble.view
        textView.setText(messageText)
        val maxTextWidth = 600.0f
        // 600 is scaled by the UI scale, so a scale of 2 allows 1200.
        textView.setMaxWidth(maxTextWidth * uiManager.scale)
        val heroDom = landscape.scene.dom
        // Hides the hero's DOM over one second while the bubble shows; the completion listener
        // fades it back to full over two seconds unless this view was disposed first.
        val tween = heroDom.fadeTween
        tween.setTarget(0f)
        tween.setDuration(1000L)
        tween.start()
        bubble.completedEvent.once(object : EventListener<Any> {
            override fun onEvent(se: Any?) {
                if (isDisposed) return
                val tween = heroDom.fadeTween
                tween.setTarget(1f)
                tween.setDuration(2000L)
                tween.start()
            }
        })
        return bubble
    }

    /**
     * The count is raised before the animation starts, so isBusy is already true when it runs. The
     * matching decrement happens only when the animation is disposed, not when it completes.
     */
    fun showBubble(message: String) {
        val animation = createSpeechBubble(message)
        animation.disposedEvent.once(object : EventListener<Any> {
            override fun onEvent(event: Any?) {
                updateActiveRequestCount(activeRequestCount - 1)
            }
        })
        updateActiveRequestCount(activeRequestCount + 1)
        animation.start()
    }

    protected open fun goBack() {
        val fragment = app.fragment as MainFragment?
        fragment?.onBackPressed()
    }

    lateinit var landscapeController: LandscapeTrialController
    protected val landscapeReadyListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Handled on the main thread; the disposed check covers a view that was disposed
            // between the event and the posted run.
            Platform.get().mainThread.post {
                if (isDisposed) {
                    return@post
                }
                goBack()
            }
        }
    }
    private var edgeLayout_: EdgeLayout? = null
    /**
     * Created on first request and cached, so every caller shares one instance.
     */
    protected fun getEdgeLayout(): EdgeLayout {
        var result = edgeLayout_
        if (result == null) {
            result = EdgeLayout()
            result.setDirection(3)
            edgeLayout_ = result
        }
        return result
    }

    open fun setBackgroundInteractive(interactive: Boolean) {
        backgroundShape.setInteractive(interactive)
    }

    /**
     * Setting background visible.
     */
    open fun setBackgroundVisible(visible: Boolean) {
        // Always passes defaultChildOffset, which places the background just above the hud.
        placeBackground(visible, LandscapeView.defaultChildOffset)
    }

    /**
     * Inserts the background at the hud's child index, plus one when remove equals
     * defaultChildOffset. If hud is not a child, indexOf gives -1, which becomes 0 with the
     * offset. The 0.5 alpha is applied whether the background is shown or hidden.
     */
    open fun placeBackground(visible: Boolean, remove: Int) {
        var index = children.indexOf(hud)
        if (remove == LandscapeView.defaultChildOffset) {
            index++
        }
        DisplayUtil.toggleChild(this, backgroundShape, visible, index)
        backgroundShape.setAlpha(0.5f)
        invalidate()
    }

    /**
     * Attached only to the current landscape; it recomputes the HUD conflict line whenever that
     * landscape reports a change.
     */
    private val hudPositionListener = object : EventListener<Any> {
        override fun onEvent(data: Any) {
            updateHudConflictLevel()
        }
    }
    private var currentLandscape: Landscape? = null
    private val landscapeChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            // Compares by identity, so the position listener moves to a newly loaded landscape and
            // leaves the old one. Without this, stale landscapes would keep calling back.
            if (currentLandscape !== landscape) {
                currentLandscape?.onChange?.remove(hudPositionListener)
                currentLandscape = landscape
                landscape.onChange.add(this@LandscapeView.hudPositionListener)
            }
            updateHudConflictLevel()
        }
    }

    /**
     * Objects created by initialize are released only when initialize has run. The background
     * shape and the current landscape listener are released in every case.
     */
    override fun doBeforeChildrenDispose() {
        if (initialized) {
            landscapeView.touchController.onDoubleTouch.unsubscribe(this::onDoubleTouch)
        }
        backgroundShape.dispose()
        if (initialized) landscapeView.onLandscapeChange.remove(this.landscapeChangeListener)
        currentLandscape?.onChange?.remove(this.hudPositionListener)
        currentLandscape = null
        if (initialized) {
            uiSchemeController.detach()
            eventBox.dispose()
            nanoMonitor.dispose()
            debugPanelController.detach()
            parallaxPanelController.detach()
            // Checked separately because subclasses are not required to assign this controller in
            // createControllers.
            if (::refreshSwitchController.isInitialized) {
                refreshSwitchController.dispose()
            }
        }
        if (initialized) landscapeController.dispose()
    }

    fun removeGame() {
        // Throws IllegalStateException when no game was added.
        this.removeChild(checkNotNull(game))
        this.invalidate()
    }

    @JvmField
    protected var game: Game? = null

    /**
     * Order matters here. The landscape controller must exist before landscapeContext is read for
     * NanoMonitor. hudReadConflict must exist before the listeners can call
     * updateHudConflictLevel. createControllers runs before the panels and scheme controller are
     * attached, and the main queue is flushed last.
     */
    fun initialize(appPreloadTask: MainPreloadTask) {
        initialized = true
        this.landscapeController = LandscapeTrialController(app, appPreloadTask.landscapeContext).apply {
            onLandscapeLoaded(appPreloadTask.landscape)
        }
        val landscapeView = landscapeController.view
        this.addChild(landscapeView)
        landscapeView.touchController.onDoubleTouch.subscribe(this::onDoubleTouch)
        this.copyrightBar = CopyrightBar(this)
        eventBox = EventBox(app)
        val context = landscapeContext
        nanoMonitor =
            NanoMonitor(context)
        // Created before the landscape listeners are added, because they write into it.
        hudReadConflict = HudReadConflict()
        landscapeView.onLandscapeChange.add(this.landscapeChangeListener)
        val landscape = landscapeView.landscape
        landscape.onChange.add(hudPositionListener)
        currentLandscape = landscape
        createControllers()
        debugPanelController = DebugPanelController(app)
        debugPanelController.attach()
        parallaxPanelController = ParallaxPanelController(app)
        parallaxPanelController.attach()
        val uiManager = requireStage().uiManager
        val schemeController = UiSchemeController(uiManager, landscapeView)
        schemeController.attach()
        uiSchemeController = schemeController
        threadController.mainQueue.flush()
    }

    fun addGame(game: Game) {
        this.addChild(game)
        this.game = game
        invalidate()
        // Adds the game on top of the existing children and relayouts immediately instead of
        // waiting for the next pass.
        apply()
    }

    /**
     * Starts as NaN, and NaN never equals anything, so the first animateToY call always goes
     * through.
     */
    private var targetY: Float = java.lang.Float.NaN
    private var heightTween: Tween? = null
    /**
     * The first call creates a 250 ms Y tween on the hud and snaps the hud to y, so nothing is
     * animated that time. Later calls retarget the same tween, cancel it if running and restart it
     * from the hud's current position.
     */
    protected fun animateToY(y: Float) {
        if (targetY == y) return
        targetY = y
        val t = heightTween
            ?: TweenFactory.createY(hud).apply {
                setDuration(250L)
                heightTween = this
                hud.setY(y)
            }
        t.setTarget(y)
        if (t.isRunning()) {
            t.cancel()
        }
        t.start()
    }

    protected abstract fun createControllers()

    /**
     * The bar spans from scrollOffset down to the cloud line when the cloud is below, otherwise
     * the full height. It is at least 200 scaled units tall and grows evenly up and down. Example:
     * scale 1 and a 120-high span move y up by 40 and give height 200.
     */
    fun createHeartBar(): SparkEffect {
        val w = width
        var barHeight = height
        var y = scrollOffset
        val hero = landscape.scene
        val heroContainer = hero.content.container
        val point = Point()
        point.y = hero.cloudY
        heroContainer.localToGlobal(point, point)
        globalToLocal(point, point)
        val cloudY = point.y
        if (!java.lang.Float.isNaN(cloudY) && scrollOffset < cloudY) {
            barHeight = cloudY - y
        }
        val stage = checkNotNull(this.stage)
        val heartScaling = stage.uiManager.scale
        val kHeartHeight = 200 * heartScaling
        if (barHeight < kHeartHeight) {
            y -= (kHeartHeight - barHeight) / 2
            barHeight = kHeartHeight
        }
        val heartBar = SparkEffect(landscapeContext)
        heartBar.sparkSymbol = "Heart"
        heartBar.x = 0f
        heartBar.y = y
        heartBar.setWidth(w)
        heartBar.setHeight(barHeight)

        val textures = checkNotNull(GlCore.getInstance().coreTexturesRepo.uiTask.atlas)
        val texture = textures.create(heartBar.sparkSymbol) as Sprite
        val kHeartSize = 20
        // Sizes hearts to 20 scaled units relative to the atlas texture, so a texture 40 wide at
        // scale 1 gives minScale 0.5 and maxScale 1.0.
        heartBar.minScale = (kHeartSize * heartScaling) / texture.width
        heartBar.maxScale = heartBar.minScale * 2.0f
        heartBar.maxAlpha = if (landscapeContext.appearance.isDark()) 0.15f else 0.45f
        heartBar.setInitialDelay(6000L)
        heartBar.sparkCount = 7
        return heartBar
    }

    var scrollOffset = 0f

    /**
     * Acts only in debug or test builds; the non-null cast throws if the app has no MainFragment.
     */
    fun onDoubleTouch(e: Event) {
        if (DebugFlags.isDebug || DebugFlags.isTest) {
            (app.fragment as MainFragment).testController.runTests()
            e.consumed = true
        }
    }

    protected lateinit var copyrightBar: CopyrightBar
    private val scratchPoint = Point()
    lateinit var headerController: MainButtonsManager
        protected set
    lateinit var forecastPanelController: ForecastPanelController
        protected set
    lateinit var timeBarController: TimeBarController
        protected set
    protected lateinit var timeBarContainer: Container

    lateinit var infoFlowController: WeatherInfoFlow
        protected set
    lateinit var inspectorFolderController: InspectorFolderController
        protected set
    lateinit var timeIndicatorController: TimeIndicatorController
        protected set
    lateinit var liveButtonController: LiveButtonController
        protected set
    lateinit var precipitationChanceController: PrecipitationChanceWidget
        protected set
    lateinit var restoreLandscapeViewButtonController: RestoreLandscapeViewButtonController
        protected set
    lateinit var reportWeatherButton: ReportWeatherButton
        protected set
    lateinit var debugPanelController: DebugPanelController
        protected set
    lateinit var parallaxPanelController: ParallaxPanelController
        protected set
    lateinit var refreshSwitchController: PullUpdateController
        protected set
    lateinit var alarmPromptController: SnoozePrompt
        protected set

    lateinit var hud: SwipePanel
        protected set

    var featurePanel: LocationSearchField? = null
        protected set

    protected var notificationController: ForecastTitleWidget? = null
    lateinit var eventBox: EventBox
    lateinit var nanoMonitor: NanoMonitor

    private lateinit var hudReadConflict: HudReadConflict

    open fun getHudReadConflict(): HudReadConflict = hudReadConflict

    /**
     * A conflict level of -1 yields -1, meaning no conflict. Otherwise the level is converted to
     * scene units relative to levelY, then scaled by the container's scale. Example: levelY 300,
     * level 100, vector scale 1 and container scale 0.5 give height - 100, truncated to an Int.
     */
    open fun updateHudConflictLevel() {
        val landscapeInfo = checkNotNull(landscape.info)
        val conflictLevel = landscapeInfo.getManifest().getDefaultView().getHudConflictLevel()
        var hudY = -1
        if (conflictLevel != -1) {
            val hero = landscape.scene

            val delta = -hero.levelY + conflictLevel * hero.getVectorScale()
            val heroContainer = hero.content.container
            hudY = (height + heroContainer.getScale() * delta).toInt()
        }
        hudReadConflict.setConflictY(hudY)
    }

    private lateinit var uiSchemeController: UiSchemeController

    private var dragActive = false
    private var dragStartY = 0f
    private var dragStartAlpha = 0f
    /**
     * Dragging the folder is enabled only on screens that are not large, or in portrait. It is
     * disabled when the folder is already in the requested state, or when it is not animating on a
     * device that is not high-end. The start phase comes from the folder's open state, or from its
     * current phase when it is mid-animation. Panel and time bar input is disabled either way.
     */
    fun startDrag(y: Float, open: Boolean) {
        val stage = checkNotNull(this.stage)
        this.dragStartY = y
        val portrait = stage.isPortraitOrientation
        dragActive = !DeviceInfo.instance.isLargeScreen() || portrait
        if (!inspectorFolderController.isAnimating() && !DeviceInfo.isHighEnd() || inspectorFolderController.folder
                .isOpen() == open
        ) {
            dragActive = false
        }
        if (dragActive) {
            if (!open) {
                inspectorFolderController.header.setExpandable(false)
            }
            dragStartAlpha = if (inspectorFolderController.folder.isOpen()) 1f else 0f
            if (inspectorFolderController.isAnimating()) {
                dragStartAlpha = inspectorFolderController.phase
            }
            inspectorFolderController.startTransition(open)
        }
        forecastPanelController.panel.setInteractive(false)
        timeBarController.timeBar.setInteractive(false)
    }

    /**
     * The cursor alpha follows every call. The folder phase is dragStartAlpha + dy - dragStartY
     * clamped to 0..1, so start alpha 0, start y 0.2 and dy 0.5 give 0.3.
     */
    open fun updateDrag(dy: Float) {
        val cursor = timeBarController.timeBar.getCursor()
        cursor.setAlphaPhase(dy)
        if (!dragActive) {
            return
        }
        var alpha = MathUtil.max(0f, (dragStartAlpha + dy - dragStartY))
        alpha = MathUtil.min(1f, alpha)
        inspectorFolderController.phase = alpha
    }

    /**
     * A phase of exactly 0 or 1 just completes the transition; anything between animates to the
     * nearer end, opening when above 0.5. Input is re-enabled even when no folder drag was active.
     */
    fun finishDrag() {
        if (dragActive) {
            dragActive = false
            val phase = inspectorFolderController.phase
            if (phase == 0f || phase == 1f) {
                inspectorFolderController.finishTransition()
            } else {
                val open = phase > 0.5
                inspectorFolderController.animateTo(open)
            }
        }
        forecastPanelController.panel.setInteractive(true)
        timeBarController.timeBar.setInteractive(true)
    }

    companion object {
        // Placement mode that puts the background right above the hud
        private var defaultChildOffset = 1
    }
}
