/*
 * Shows a weather icon sprite chosen from a texture array by icon id, adding a lazily created
 * cloud overlay sprite for precipitation and thunderstorm icons. updateWeather picks the id first
 * and then sets the precipitation probability. applyAlpha dims both sprites from that probability
 * only while the overlay is visible. Sprites are created once and reused by swapping their
 * textures.
 */
package weatherwidget

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.SubTexture

import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

/**
 * Weather icon; precipitation and thunderstorm icons get a cloud overlay,
 * and both are dimmed when the precipitation probability is low.
 */
class WeatherIconView(private val textures: Array<SubTexture>) : UiControl() {
    private var mainIcon: Sprite? = null
    private var precipitationIcon: Sprite? = null
    @JvmField
    var iconId: Int = -1
    private var precipitationProbability = Float.NaN

    private fun updateIcon(iconId: Int) {
        val weatherIcon = WeatherIcon
        val isValid = iconId != weatherIcon.UNSUPPORTED && iconId != -1
        visible = isValid
        if (!isValid) return
        // A repeated id returns here, after visibility is set but before alpha is reset, so the
        // sprites keep their state. An invalid id hides the control without clearing this.iconId.
        if (this.iconId == iconId) return
        this.iconId = iconId
        // iconId indexes textures directly, so the array needs an entry for every id the picker
        // can return.
        val mainTexture = textures[iconId]
        val main = mainIcon?.also { it.setSubTexture(mainTexture) }
            ?: Sprite(mainTexture).also {
                it.setFiltering(2)
                addChild(it)
                mainIcon = it
            }
        // Clears dimming left from a previous precipitation icon; the branch below re-applies it
        // for a precipitation icon.
        main.alpha = 1f

        val isPrecipitation = weatherIcon.isPrecipitation(iconId) || iconId == weatherIcon.THUNDERSTORM
        if (isPrecipitation) {
            val pr = precipitationIcon
                ?: Sprite(textures[weatherIcon.PRECIPITATION_CLOUD]).also {
                    it.setFiltering(2)
                    addChild(it)
                    precipitationIcon = it
                }
            val cloudId = if (iconId == weatherIcon.THUNDERSTORM) weatherIcon.THUNDERSTORM_CLOUD else weatherIcon.PRECIPITATION_CLOUD
            pr.setSubTexture(textures[cloudId])
            pr.visible = true
            applyAlpha()
        } else {
            precipitationIcon?.visible = false
        }

        // The control takes the main sprite's size; the overlay does not affect it.
        setSize(main.width, main.height)
    }

    private fun applyAlpha() {
        val hasProbability = !java.lang.Float.isNaN(precipitationProbability)
        // Only a precipitation or thunderstorm icon (overlay shown) is dimmed. NaN means no known
        // probability and gives full opacity. Otherwise 0.7 gives 1, while 0.5 or 0.3 dims both
        // sprites to 0.6.
        val isPrecipitationIcon = precipitationIcon?.visible == true
        val alpha = if (!isPrecipitationIcon || !hasProbability || precipitationProbability > PRECIPITATION_THRESHOLD) 1f else PRECIPITATION_ALPHA
        mainIcon?.alpha = alpha
        precipitationIcon?.alpha = alpha
    }

    fun getPrecipitationProbability(): Float = precipitationProbability

    fun updateWeather(weather: MomentWeather, isNight: Boolean) {
        val iconId = GlCore.getInstance().getWeatherIconPicker().pickForDayTime(weather, isNight)
        // The icon is updated first so that applyAlpha sees whether the overlay is visible for the
        // new icon.
        updateIcon(iconId)
        val pr = if (weather.sky.precipitation.have()) weather.sky.precipitation.probability else Float.NaN
        setPrecipitationProbability(pr)
    }

    fun setPrecipitationProbability(value: Float) {
        // For a Kotlin Float, NaN never equals NaN, so passing NaN always reaches applyAlpha
        // again.
        if (precipitationProbability == value) return
        precipitationProbability = value
        applyAlpha()
    }

    companion object {
        private const val PRECIPITATION_THRESHOLD = 0.5
        private const val PRECIPITATION_ALPHA = 0.6f
    }
}
