/*
 * Builds and drives a HeaderLocationButton: it adds a geo icon, adds a search icon for role 1, and
 * turns the selected location into title and summary text. refreshLocation is the central path,
 * triggered by changes to the selected location, by remote-config region updates and by entering
 * or leaving highlight mode. Motion events press and release the button, and a completed tap
 * dispatches actionSignal. dispose removes every listener, and the disposed flag stops posted work
 * that would otherwise run after disposal. Highlight mode, started by enterInitialSearch, ends at
 * the first refresh with a non-stub location or on a tap.
 */
package app.header

import app.preload.YoWindow
import core.Analytics
import core.Log
import base.Threads
import device.DeviceInfo
import i18n.I18n
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.AlphaSkin
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.core.CoreResources
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo

class LocationButtonController(private val app: YoWindow, private val header: ActionBar) {
    /**
     * True between enterInitialSearch and exitHighlight; the skin highlight runs for as long as it
     * is set.
     */
    private var highlighted: Boolean = false
    private var disposed = false
    /**
     * Cached remote-config flag, written only inside updateRegion's posted runnable and read by
     * refreshLocation.
     */
    private var regionShown = false
    @JvmField
    var actionSignal = Signal<Any>()
    private val threadController = header.getThreadController()
    private val motionListener = object : EventListener<RsMotionEvent> {
        override fun onEvent(value: RsMotionEvent?) {
            onMotion(value as RsMotionEvent)
        }
    }
    private val uiChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            updateColors()
        }
    }
    private val regionListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            updateRegion()
        }
    }
    private val locationListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            refreshLocation()
        }
    }

    val locationButton: HeaderLocationButton
    private val geoIcon: Sprite
    private var searchIcon: Sprite? = null

    init {
        val uiManager = app.engine!!.getStage().getUiManager()
        val scale = uiManager.getScale()
        val uiAtlas = CoreResources.getInstance().getUiAtlas()
        locationButton = HeaderLocationButton(header)
        locationButton.name = "location-button"
        locationButton.setInteractive(true)
        locationButton.supportsRtl = true
        // Padding is truncated to whole pixels; at scale 1.5 that gives 78 on large screens and 54
        // otherwise.
        locationButton.paddingLeft = if (DeviceInfo.isLargeScreen()) (52 * scale).toInt().toFloat() else (36 * scale).toInt().toFloat()
        geoIcon = Sprite(uiAtlas.getTexture("geo-location-arrow"))
        locationButton.geoIcon = geoIcon
        locationButton.addChild(geoIcon)
        // A placeholder until refreshLocation sets a title, since setting a title clears the
        // override.
        locationButton.titleOverride = "?"
        if (app.role == 1) {
            searchIcon = Sprite(uiAtlas.getTexture("search"))
            locationButton.addChild(searchIcon!!)
            locationButton.searchIcon = searchIcon
        }
        locationButton.getOnMotion().add(motionListener)
        uiManager.getOnChange().add(uiChangeListener)
        // The region listener is added and removed through main-thread posts, and the first
        // updateRegion is posted after the add, so all three run in call order on that thread.
        Threads.getMainThread().post { YoModel.locationManager.onChange.add(regionListener) }
        YoModel.locationManager.getSelectedLocation().onChange.add(locationListener)
        Threads.getMainThread().post { if (!disposed) updateRegion() }
    }

    fun dispose() {
        disposed = true
        locationButton.getOnMotion().remove(motionListener)
        app.engine!!.getStage().getUiManager().getOnChange().remove(uiChangeListener)
        Threads.getMainThread().post { YoModel.locationManager.onChange.remove(regionListener) }
        YoModel.locationManager.getSelectedLocation().onChange.remove(locationListener)
    }

    /**
     * Starts the skin highlight. The refresh then shows the search prompt for a stub location; if
     * a real location is already selected, it exits highlight right away.
     */
    fun enterInitialSearch() {
        Analytics.logEvent("enter_initial_search", null)
        highlighted = true
        (locationButton.getDefaultSkin() as AlphaSkin).startHighlight()
        refreshLocation()
    }

    private fun resetPending() {
        if (highlighted) exitHighlight()
        actionSignal.dispatch(null)
    }

    private fun exitHighlight() {
        Analytics.logEvent("exit_initial_search", null)
        if (!highlighted) {
            Log.i("Not in highlight state")
            return
        }
        // Cleared before refreshLocation, because refreshLocation calls exitHighlight whenever
        // highlighted is still true for a real location.
        highlighted = false
        (locationButton.getDefaultSkin() as AlphaSkin).stopHighlight()
        refreshLocation()
    }

    private fun updateRegion() {
        if (disposed) return
        // The flag is read on the calling thread and applied on the header's thread controller,
        // and disposed is checked again there because disposal can happen in between.
        val shown = YoModel.remoteConfig.getBooleanParameter("show_region_in_header")
        threadController.execute(object : Runnable {
            override fun run() {
                if (disposed) return
                regionShown = shown
                refreshLocation()
            }
        })
    }

    private fun pressButton() {
        locationButton.setPressed(true)
    }

    private fun onRelease(e: RsMotionEvent) {
        locationButton.setPressed(false)
        // A release outside the button does not count as a tap, and neither does action code 3.
        if (!locationButton.isHit()) return
        if (e.getAction() == 3) return
        resetPending()
    }

    private fun updateHover() {
        // Dragging off the button un-presses it, and dragging back presses it again.
        locationButton.setPressed(locationButton.isHit())
    }

    private fun isSpecialFeature(info: LocationInfo): Boolean {
        val code = info.getServerInfo().getFeatureCode() ?: return false
        return code == "PPLX" || code.indexOf("ADM") == 0
    }

    private fun refreshLocation() {
        val locationManager = YoModel.locationManager
        val location = locationManager.getSelectedLocation()
        // Throws IllegalStateException if the selected location has no info.
        val info = checkNotNull(location.getInfo())
        var hideLocationRegion = false
        // The region summary can be hidden only for geo locations: when the config flag is off, or
        // for a district whose feature code is "PPLX" or starts with "ADM". Other locations always
        // keep their subtitle.
        if (location.isGeoLocation()) {
            hideLocationRegion = !regionShown
            if (info.getServerInfo().isDistrict() && isSpecialFeature(info)) {
                hideLocationRegion = true
            }
        }

        var title: String? = info.formatTitle()
        var summary: String? = info.formatSubtitle()
        if (hideLocationRegion) {
            summary = null
        }
        // A stub location replaces the title with a search prompt, and highlight mode is left
        // alone.
        if (location.isStubLocation()) {
            // Location is not yet determined
            title = I18n.translate("Tap to search for a location")
            summary = null
        } else if (highlighted) {
            exitHighlight()
        }

        geoIcon.setVisible(location.isGeoLocation())

        // Setting a title here clears the "?" override set in init.
        locationButton.title = title
        locationButton.summary = summary
        updateColors()
        locationButton.invalidate()
        header.invalidate()
    }

    private fun updateColors() {
        // Skips the update while the button has no stage, since the UI manager comes from the
        // stage and the button's text fields exist only after it is added.
        val stage = locationButton.getStage() ?: return
        val uiManager = stage.getUiManager()
        locationButton.updateColors()
        val color = uiManager.getColor("color")
        val alpha = uiManager.getFloat("alpha")
        geoIcon.setColor(color)
        // The geo icon is drawn at 70% of the theme alpha, dimmer than the text and the search
        // icon.
        geoIcon.setAlpha(0.7f * alpha)
        searchIcon?.setColor(color)
        searchIcon?.setAlpha(alpha)
    }

    fun onMotion(e: RsMotionEvent) {
        // Motion is ignored while the button is not interactive.
        if (!locationButton.isInteractive()) return
        when {
            e.isDown() -> pressButton()
            e.isMove() -> updateHover()
            e.isUp() -> onRelease(e)
        }
    }
}
