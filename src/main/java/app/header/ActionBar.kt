/*
 * Lays out a horizontal header bar with a background stretched to the bar's full size, two buttons
 * stacked against one edge, and one title component filling the rest of the span. The constructor
 * creates both buttons and sizes buttonWidth from the UI scale. Callers then supply the background
 * and the title. All positioning happens in doLayout, which mirrors the arrangement when I18n
 * reports a right-to-left language, and interactivity set on the bar is passed on to every button.
 */
package app.header

import device.DeviceInfo
import i18n.I18n
import core.Log
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiComponent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import text.FontStyle

class ActionBar(private val appScreen: LandscapeView) : UiComponent() {
    @JvmField
    var leftButton: Button
    @JvmField
    var rightButton: Button
    private var background: DisplayObject? = null

    @JvmField
    var buttonWidth = 0

    private var titleItem: UiComponent? = null
    private var padding = 0f
    private var extraIcon: Button? = null
    private lateinit var buttons: Array<Button>

    init {
        val uiManager = appScreen.requireStage().getUiManager()
        val scale = uiManager.getScale()
        // The base width is 48 units times the UI scale, or 70 on mobile, so at scale 2 this gives
        // 96 or 140 pixels.
        buttonWidth = (48 * scale).toInt()
        val isMobile = DeviceInfo.isMobile()
        if (isMobile) {
            buttonWidth = (70 * scale).toInt()
        }
        leftButton = Button()
        leftButton.name = "yo-transparent-button"
        addChild(leftButton)

        rightButton = Button()
        rightButton.name = "yo-transparent-button"
        addChild(rightButton)
        // Order matters: doLayout walks this array from the end, so rightButton is placed first,
        // at the outer edge.
        buttons = arrayOf(leftButton, rightButton)
    }


    fun setBackground(bg: DisplayObject) {
        val old = background
        if (old != null) {
            removeChild(old)
        }
        background = bg
        // Index 0 keeps the background beneath the buttons and title that were already added.
        addChildAt(bg, 0)
        invalidate()
    }


    fun setFontStyle(style: FontStyle) {
    }


    fun setPadding(value: Float) {
        // The value is only stored, with no invalidate, so it takes effect on the next layout
        // pass.
        padding = value
    }

    fun setTitle(titleItem: UiComponent?) {
        // Only the first title is kept, and later calls are logged and ignored. Passing null while
        // no title is set fails checkNotNull with IllegalStateException.
        if (this.titleItem != null) {
            Log.i("title is already added")
            return
        }
        checkNotNull(titleItem)
        this.titleItem = titleItem
        addChild(titleItem)
        invalidate()
    }


    override fun doLayout() {
        val s = stage ?: return
        if (this.width == 0f) return
        val rtl = I18n.isRtl
        val scale = s.getUiManager().getScale()
        background?.let {
            it.setX(0f)
            it.setY(0f)
            DisplayUtil.setSize(it, width, height)
        }
        val direction = if (rtl) -1f else 1f
        var left = (if (rtl) this.width - padding else kotlin.math.floor(padding)).toInt()
        val icon = extraIcon
        if (icon != null && icon.isVisible()) {
            icon.validate()
            icon.height = height
            icon.setX(left.toFloat())
            icon.setY(kotlin.math.floor(height / 2f - icon.getHeight() / 2f))
            icon.getWidth()
        }
        val right = if (rtl) width.toInt() else 0
        // buttons are placed from the outer edge inwards
        left = (if (rtl) 0 else width).toInt()
        val gap = (scale * 0).toInt()
        val n = buttons.size
        // Hidden buttons are skipped and take no room. In LTR each visible button goes left of the
        // previous one, so with width 400 and two 48-wide buttons the right button lands at 352
        // and the left at 304. In RTL they start at 0 and advance rightward.
        for (i in 0..<n) {
            val button = buttons[n - 1 - i]
            if (!button.isVisible()) continue
            button.height = height
            button.validate()
            if (!rtl) {
                left -= button.getWidth().toInt()
            }
            button.setX(left.toFloat())
            if (rtl) {
                left += button.getWidth().toInt()
            }
            left -= (gap * direction).toInt()
            button.setY(0f)
        }
        titleItem?.let { titleItem ->
            titleItem.validate()
            // The title width is the distance from the button stack to the opposite edge, so in
            // the 400-wide example it is 304, placed at x 0 in LTR.
            titleItem.setWidth(kotlin.math.abs(left - right).toFloat())
            titleItem.height = height
            titleItem.validate()
            titleItem.setX(right.toFloat())
            titleItem.setY(kotlin.math.floor(height / 2f - titleItem.getHeight() / 2f))
        }

    }


    override fun doSetInteractive(interactive: Boolean) {
        super.setInteractive(interactive)
        extraIcon?.setInteractive(interactive)
        for (button in buttons) {
            button.setInteractive(interactive)
        }
    }

}
