/*
 * A header button that shows a location title and an optional summary line next to an optional geo
 * icon, with an optional search icon at the far edge. Setting title, summary or titleOverride only
 * invalidates the button. The real work happens in doContentLayout, which subtracts padding and
 * icons from the button width, fills and crops the text fields, and places every child, mirroring
 * x positions for right-to-left languages. The text fields are created in doStageAdded, so layout
 * and updateColors must not run before the button first joins a stage. A non-null title clears
 * titleOverride, and a non-null titleOverride clears summary.
 */
package app.header

import core.ErrorReporter
import i18n.I18n
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Sprite
import text.TextField
import text.TextFieldFactory
import text.TextUtil

class HeaderLocationButton(header: ActionBar) : Button(null) {
    private var needsInit = true
    /**
     * Equal values return early, so nothing is invalidated; a non-null title drops any override so
     * the real title is what gets laid out.
     */
    var title: String? = null
        set(value) {
            if (field == value) return
            field = value
            if (value != null) {
                this.titleOverride = null
            }
            invalidate()
        }
    var summary: String? = null
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    /**
     * In layout the override wins over both title and summary, and setting it to non-null also
     * clears summary.
     */
    var titleOverride: String? = null
        set(value) {
            if (TextUtil.equal(field, value)) return
            field = value
            if (value != null) {
                this.summary = null
            }
            invalidate()
        }
    /**
     * Text width left after padding and icons, written on each layout pass; it stays NaN until the
     * first pass with a non-zero width.
     */
    var maxWidth = Float.NaN
        private set
    private lateinit var titleTxt: TextField
    private lateinit var summaryTxt: TextField
    var geoIcon: Sprite? = null
    var searchIcon: Sprite? = null

    /**
     * Crops text to fit maxWidth
     */
    private fun wrapTextToField(textField: TextField, text: String?, maxWidth: Float) {
        var text = text ?: ""
        if (!maxWidth.isNaN()) {
            // Clears any earlier limit so getWidth reports the natural width of the text.
            textField.setMaxWidth(Float.NaN)
            textField.setText(text)
            if (textField.getWidth() > maxWidth) {
                var i = 0
                while (i < 200) {
                    if (text.isEmpty()) break
                    text = text.substring(0, text.length - 1)
                    textField.setText(text + "...")
                    if (textField.getWidth() <= maxWidth) {
                        break
                    }
                    i++
                }
                if (i == 200) ErrorReporter.report(IllegalStateException("HeaderLocationButton.wrapTextToField(), too many iterations."))
            }
        } else {
            ErrorReporter.report(IllegalStateException("HeaderLocationButton.wrapTextToField(), maxWidth is NaN."))
        }
    }

    override fun doContentLayout() {
        val width = this.getWidth()
        // A zero width means the button has not been sized yet, and the width subtractions below
        // would go negative.
        if (width == 0f) return
        val isRtl = I18n.isRtl
        val geoIcon = this.geoIcon
        val uiManager = requireStage().getUiManager()
        val scale = uiManager.getScale()
        val gap = 8 * scale
        val leftPadding = 12 * scale
        val searchIcon = this.searchIcon
        // Example at scale 1: width 300, paddingLeft 36 and a 24-wide search icon give 300 - 36 -
        // (24 + 24) = 216; a visible 16-wide geo icon takes 16 + 8 more, leaving 192.
        var maxWidth = getWidth() - this.paddingLeft
        if (searchIcon != null) {
            maxWidth -= searchIcon.getWidth() + leftPadding * 2f
        }
        if (geoIcon != null) {
            if (geoIcon.isVisible()) {
                maxWidth -= geoIcon.getWidth() + gap
            }
        }

        this.maxWidth = maxWidth
        if (maxWidth < 10f) {
            ErrorReporter.report(IllegalStateException("HeaderLocationButton.maxWidth is small, maxWidth=${maxWidth}, getIconWidth()=${getWidth()}, gap=$gap, searchIcon=${searchIcon?.getWidth() ?: "null"}, geoLocationIcon=${geoIcon?.getWidth() ?: "null"}"))
        }

        var centerX = paddingLeft
        // In right-to-left mode x values are negative and measured leftward from the start edge.
        if (isRtl) centerX = -centerX

        var geoX = centerX
        val centerY = this.getHeight() / 2f
        // Afterwards geoX is where the text starts. In LTR that is past the icon and the gap; in
        // RTL it is the text's right edge, left of the icon and the gap.
        if (geoIcon != null && geoIcon.isVisible()) {
            if (isRtl) {
                geoX -= geoIcon.getWidth()
            }
            geoIcon.setX(geoX)
            if (isRtl) {
                geoX -= gap
            } else {
                geoX += geoIcon.getWidth() + gap
            }
        }
        this.titleTxt.setShadow(2)

        var titleY: Float
        val summary = this.summary
        val titleOverride = this.titleOverride
        // The override goes through setMaxWidth instead of ellipsis cropping, and the summary is
        // hidden.
        if (titleOverride != null) {
            this.titleTxt.setMaxWidth(maxWidth)
            this.titleTxt.setText(titleOverride)
            this.summaryTxt.setVisible(false)
        } else {
            val hasSummary = summary != null
            this.summaryTxt.setVisible(hasSummary)
            // With a summary, both lines are cropped to the same width so they end in a neat
            // column.
            if (hasSummary) {
                this.wrapTextToField(this.titleTxt, this.title, this.maxWidth)
                this.wrapTextToField(this.summaryTxt, summary, this.maxWidth)
            } else {
                this.titleTxt.setMaxWidth(maxWidth)
                this.titleTxt.setText(this.title ?: "")
            }
        }
        var textX = geoX
        if (isRtl) {
            textX -= this.titleTxt.getWidth()
        }
        this.titleTxt.setX(textX)
        // Two lines: the title sits at the top gap and the summary 4 * scale below it. One line:
        // the title is centred vertically.
        if (this.summaryTxt.isVisible()) {
            this.titleTxt.setY(gap)
            titleY = gap + this.titleTxt.getHeight() + 4 * scale
            this.summaryTxt.setY(titleY)
            this.summaryTxt.setX(if (isRtl) geoX - this.summaryTxt.getWidth() else geoX)
            if (geoIcon != null) {
                if (geoIcon.isVisible()) {
                    geoIcon.setY(this.titleTxt.getY() + this.titleTxt.getHeight() / 2f - geoIcon.getHeight() / 2)
                }
            }
        } else {
            this.titleTxt.setY(centerY - this.titleTxt.getHeight() / 2)
        }

        // Final geo icon Y, applied whenever an icon exists: centred on a point half the font size
        // below the title's top.
        val fontSize = this.titleTxt.getStyle().getFontSize()
        if (geoIcon != null) {
            geoIcon.setY(this.titleTxt.getY() + fontSize / 2 - geoIcon.getHeight() / 2)
        }
        if (searchIcon != null) {
            // The search icon sits leftPadding in from the far edge, which is mirrored in RTL.
            val searchX = getWidth() - searchIcon.getWidth() - leftPadding
            if (isRtl) {
                searchIcon.setX(-getWidth() + leftPadding)
            } else {
                searchIcon.setX(searchX)
            }
            searchIcon.setY(centerY - searchIcon.getHeight() / 2)
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val stage = requireStage()
        // The text fields are made only once, so removing the button from the stage and adding it
        // again does not add duplicate children.
        if (this.needsInit) {
            this.needsInit = false

            val uiManager = stage.getUiManager()
            val def = uiManager.getTheme()
            val manager = TextFieldFactory
            this.titleTxt = manager.create(def.getTitleStyle())
            this.addChild(this.titleTxt)

            this.summaryTxt = manager.create(def.getSummaryStyle())
            this.addChild(this.summaryTxt)
            this.summaryTxt.setVisible(false)
        }
    }

    /**
     * Applies the theme's "color" and "alpha" to both text fields; it needs a stage and the fields
     * that doStageAdded creates.
     */
    fun updateColors() {
        val uiManager = this.requireStage().getUiManager()
        val color = uiManager.getColor("color")
        val alpha = uiManager.getFloat("alpha")

        titleTxt.setColor(color)
        titleTxt.setAlpha(alpha)

        summaryTxt.setColor(color)
        summaryTxt.setAlpha(alpha)
    }
}
