/*
 * Abstract UI component that holds pages in a scroll-laid-out container, moved by a cyclic swipe
 * controller, and caches the text color and alpha of the current UI scheme. doInit builds the
 * container and swipe controller, then adds the skin, the container and the crumb bar as children
 * in that order. Going on and off stage subscribes and unsubscribes the scheme listener and
 * attaches and detaches the swipe controller. Subclasses supply the temperature text and time
 * label and may react to scheme changes through doSchemeChange.
 */
package yo.lib.gl.ui.inspector

import text.TemperatureText

import layout.ScrollLayout

import rs.lib.gl.ui.LayoutContainer
import rs.lib.gl.ui.SwipeController
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.UiComponent
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Rectangle

import yo.lib.gl.ui.TimeLabel
import yo.lib.gl.ui.crumbBar.CrumbBar
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Swipeable container of scrollable pages.
 */
abstract class Inspector(momentModel: MomentModel) : UiComponent() {
    protected lateinit var scrolledContainer: LayoutContainer
    @JvmField
    var skin: DisplayObject? = null

    // TODO: make it protected
    lateinit var swipeController: SwipeController
        protected set
    private var myTextAlpha = 0f
    @JvmField
    var momentModel: MomentModel
    var onAction = EventDispatcher<Any>()
    @JvmField
    var onPageChange = EventDispatcher<Any>()
    protected var isProviderOnFrontPage = false
    var isCrumbBarVisible = true
        set(value) {
            // Setting the same value returns early, so the crumb bar is only toggled on a real
            // change.
            if (field == value) return
            field = value
            DisplayUtil.toggleChild(this, crumbBar, value)
        }
    @JvmField
    var allowClip = true

    init {
        this.momentModel = momentModel
    }

    @JvmField
    protected var pages: MutableList<UiComponent> = ArrayList()
    @JvmField
    protected var helperRect = Rectangle()
    @JvmField
    protected var flowRowCount = 5
    private var myTextColor = 0xFFFFFF

    fun getTemperatureTxt(): TemperatureText {
        return doGetTemperatureTxt()
    }

    val timeLabel: TimeLabel
        get() = doGetTimeLabel()

    /**
     * Determines text color not for specific subclass but for current view scheme.
     */
    val textColor: Int
        get() = myTextColor

    protected abstract fun doGetTemperatureTxt(): TemperatureText
    protected abstract fun doGetTimeLabel(): TimeLabel

    /**
     * Determines alpha value not for specific subclass but for current view scheme.
     */
    val textAlpha: Float
        get() = myTextAlpha

    override fun doDispose() {
        // swipeController is lateinit and assigned only in doInit, so it is touched only after
        // initialization.
        if (isInitialized) {
            swipeController.dispose()
        }
    }

    override fun doInit() {
        scrolledContainer = LayoutContainer(ScrollLayout())
        scrolledContainer.name = "container"
        scrolledContainer.mouseEnabled = false
        swipeController = SwipeController()
        swipeController.cyclic = true
        // The local copy lets the nullable property be smart-cast for addChild.
        val skin = skin
        if (skin != null) {
            addChild(skin)
        }
        addChild(scrolledContainer)
        // The crumb bar is added here only if visible at init time; later changes go through the
        // isCrumbBarVisible setter.
        if (isCrumbBarVisible) addChild(crumbBar)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Colors are read before subscribing, so textColor and textAlpha match the scheme as soon
        // as the component is on stage.
        updateColor()
        requireStage().uiManager.schemeEvent.add(onSchemeChange)
        swipeController.attach(this)
    }

    override fun doStageRemoved() {
        // Teardown runs in the reverse order of doStageAdded, before super.doStageRemoved.
        requireStage().uiManager.schemeEvent.remove(onSchemeChange)
        swipeController.detach()
        super.doStageRemoved()
    }

    private val onSchemeChange = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            updateColor()
            // Colors are refreshed first, so doSchemeChange overrides already see the new
            // textColor and textAlpha.
            doSchemeChange()
        }
    }

    protected open fun doSchemeChange() {}

    // Reads text color and alpha of the current scheme
    private fun updateColor() {
        val uiSkin: UiManager = requireStage().uiManager
        myTextColor = uiSkin.getInt("color")
        myTextAlpha = uiSkin.getFloat("alpha")
    }

    /**
     * This reads the lateinit swipeController, so it must not be used before doInit.
     */
    val selectedPageIndex: Int
        get() = swipeController.getSelectedIndex()

    /**
     * The bar is created on first access, whether from doInit or from the isCrumbBarVisible
     * setter.
     */
    val crumbBar: CrumbBar by lazy { CrumbBar() }
}
