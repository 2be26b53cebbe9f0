/*
 * Shows the selected location's city name as a pressable, focusable button, with a geo-location
 * arrow and, unless app.role is 2, a search icon in a horizontal row. While on a stage it listens
 * for style changes, pointer motion and changes to the selected location. update rebuilds the text
 * and icon visibility and then recolours through updateColor. A completed tap or a key action
 * clears any highlight and fires actionSignal, while a D-pad left press dismisses the current
 * dialog. moveTo animates the vertical position with a tween that is created on first use.
 */
package app.header

import android.view.KeyEvent
import tween.TweenFactory
import app.preload.YoWindow
import core.Log
import i18n.I18n
import layout.LinearLayout
import rs.lib.mp.gl.ui.Button
import rs.lib.gl.ui.LayoutContainer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.AlphaSkin
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.event.Signal
import text.TextField
import text.TextFieldFactory
import tween.Tween
import yo.lib.mp.gl.core.CoreResources
import yo.lib.mp.model.YoModel

class LocationSearchField(private val app: YoWindow) : Button(createContent()) {
    @JvmField
    var actionSignal = Signal<Event>()
    private val textField: TextField
    private val arrowIcon: Sprite
    private var searchIcon: Sprite? = null
    private var highlighted = false
    private var colorKey: String? = null
    private var alphaKey: String? = null
    private var lastY = Float.NaN

    companion object {
        private fun createContent(): LayoutContainer {
            val layout = LinearLayout()
            layout.setAlign(2)
            return LayoutContainer(layout)
        }
    }

    /**
     * The tween is built on the first getTween call and runs for 250 ms along y.
     */
    private val tween = lazy {
        TweenFactory.createY(this).also { it.setDuration(250L) }
    }
    private val onLocationChange = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            update()
        }
    }
    private val onStyleChange = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            updateColor()
        }
    }
    private val motionListener = object : EventListener<RsMotionEvent> {
        override fun onEvent(event: RsMotionEvent?) {
            val e = event as RsMotionEvent
            if (!isInteractive) {
                return
            }
            if (e.isDown()) {
                press()
            } else if (e.isMove()) {
                onTouchMove()
            } else if (e.isUp()) {
                release()
            }
        }
    }

    init {
        isInteractive = true
        isFocusable = true
        val uiAtlas = CoreResources.get().getUiAtlas()
        val uiManager = app.engine!!.getStage().getUiManager()
        val scale = uiManager.getScale()
        val container = checkNotNull(content)
        val layout = (container as LayoutContainer).getLayout() as LinearLayout
        layout.setGap(8 * scale)
        layout.setPaddingLeft(16 * scale)
        layout.setPaddingRight(16 * scale)
        arrowIcon = Sprite(uiAtlas.getTexture("geo-location-arrow"))
        container.addChild(arrowIcon)
        val txtTemplate = checkNotNull(uiManager.getTextTemplate())
        val txtFormat = checkNotNull(txtTemplate.getFontStyle())
        textField = TextFieldFactory.create(txtFormat)
        textField.setText("?")
        // Bounds the label width at 325 units times the UI scale.
        textField.setMaxWidth(325 * scale)
        invalidateAll()

        container.addChild(textField)
        // Role 2 skips the search icon, so searchIcon stays null and every later use goes through
        // a safe call.
        if (app.role != 2) {
            searchIcon = Sprite(uiAtlas.getTexture("search"))
            container.addChild(searchIcon!!)
        }
    }

    val txt: TextField
        get() = textField

    override fun isFocused(): Boolean {
        return super.isFocused()
    }

    /**
     * The highlight is cleared before firing, so listeners see the field already back in its
     * normal state.
     */
    private fun action() {
        if (highlighted) unhighlight()
        this.actionSignal.fire()
    }

    private fun unhighlight() {
        if (!highlighted) {
            Log.warn("Not in highlight state")
            return
        }
        highlighted = false
        (defaultSkin as AlphaSkin).unhighlight()
        update()
    }

    private fun getTween(): Tween {
        return tween.value
    }


    /**
     * Each subscription added here is removed in doStageRemoved, so an attach and detach pair
     * leaves the listener sets unchanged.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        checkNotNull(stage).getUiManager().getOnStyleChange().add(onStyleChange)
        onMotion.add(this.motionListener)
        YoModel.locationManager.getSelectedLocation().onChange.add(onLocationChange)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        checkNotNull(stage).getUiManager().getOnStyleChange().remove(onStyleChange)
        onMotion.remove(this.motionListener)
        YoModel.locationManager.getSelectedLocation().onChange.remove(onLocationChange)
    }

    override fun doSetInteractive(interactive: Boolean) {
        // update needs the stage's UI manager, so it is skipped while off stage. On stage it
        // refreshes the prompt and the search icon, which both depend on isInteractive.
        if (stage == null) return
        update()
    }

    private fun press() {
        isPressed = true
    }

    private fun release() {
        isPressed = false
        // A release with no hit only clears the pressed state; action fires only when isHit is
        // still true.
        if (!isHit) return
        action()
    }

    private fun onTouchMove() {
        // Dragging off the field clears the pressed look, and dragging back restores it.
        isPressed = isHit
    }

    private fun update() {
        val locationManager = YoModel.locationManager
        val info = locationManager.getSelectedLocation()

        var text = info.resolveCityInfo()?.name ?: "?"
        // A stub location on an interactive field shows a translated search prompt instead of a
        // name. When the field is not interactive it keeps the name or the question-mark fallback.
        if (info.isStubLocation && this.isInteractive) {
            text = I18n.translate("Tap to search for a location")
        }
        textField.setText(text)

        val isGeoLocation = info.isGeoLocation()
        arrowIcon.setVisible(isGeoLocation)

        searchIcon?.setVisible(this.isInteractive)

        updateColor()
        checkNotNull(content).invalidate()
        this.invalidateAll()
        apply()
    }


    private fun updateColor() {
        val uiManager = checkNotNull(stage).getUiManager()
        // A focused field is drawn white and opaque. Otherwise colour and alpha come from the
        // keys, which must be set before updateColor first runs or checkNotNull throws.
        val color = if (isFocused()) 0xFFFFFF else uiManager.getColor(checkNotNull(colorKey))
        var alpha = if (isFocused()) 1f else uiManager.getAlpha(checkNotNull(alphaKey))
        textField.setColor(color)
        textField.setAlpha(alpha)
        arrowIcon.setColor(color)
        arrowIcon.setAlpha(alpha)
        searchIcon?.let {
            it.setColor(color)
            it.setAlpha(alpha)
        }
    }

    override fun doAfterChildrenAdded() {
        // Fails fast here, because update and updateColor both read the stage.
        if (stage == null) throw IllegalStateException("stage is null")
        update()
    }

    override fun doKeyAction(e: RsKeyEvent) {
        action()
        e.consumed = true
    }

    override fun doKeyEvent(e: RsKeyEvent) {
        // key down of the D-pad left key (keycode 21), not repeated
        if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && e.getRepeatCount() == 0) {
            val dialog = checkNotNull(checkNotNull(stage).getUiManager().getDialog())
            dialog.dismiss()
            e.consumed = true
        }
    }

    // Stays highlighted until the next action.
    fun highlight() {
        highlighted = true
        (defaultSkin as AlphaSkin).highlight()
        update()
    }

    fun setAlphaKey(key: String?) {
        if (alphaKey == key) return
        alphaKey = key
    }

    fun setColorKey(key: String?) {
        // Stores the key without recolouring, so the new colour appears on the next update, style
        // change or focus change.
        if (colorKey == key) return
        colorKey = key
    }

    fun moveTo(y: Float) {
        if (lastY == y) return
        // The first call snaps to y without animating. Later calls cancel any running tween and
        // restart it toward the new target, and a repeated target is ignored.
        if (lastY.isNaN()) setY(y)
        lastY = y
        val tween = getTween()
        tween.setTargetValue(y)
        if (tween.isRunning()) {
            tween.cancel()
        }
        tween.start()
    }

    override fun setFocused(focused: Boolean) {
        super.setFocused(focused)
        updateColor()
    }


}
