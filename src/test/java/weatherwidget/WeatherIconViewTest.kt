/*
 * Drives a weather icon view through moments with a set precipitation mode and probability, then
 * reads back the icon id, the view width and the alpha of its visible children. Every moment goes
 * through updateWeather on the same view, so later calls in a test start from the state the
 * earlier ones left.
 */
package weatherwidget

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.SubTexture
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

/** The weather icon follows the moment's weather and dims rain icons of low probability. */
@RunWith(RobolectricTestRunner::class)
class WeatherIconViewTest {
    /**
     * Texture i is 10 + i wide and 20 high, so each of the nine textures has its own width.
     */
    private val view = WeatherIconView(Array(9) { SubTexture("icon$it", 10f + it, 20f) })

    private fun show(mode: String?, probability: Float) {
        val weather = MomentWeather()
        weather.sky.precipitation.mode = mode
        weather.sky.precipitation.probability = probability
        view.updateWeather(weather, false)
    }

    /**
     * Hidden children are left out, so a hidden cloud layer drops out of the list.
     */
    private fun alphas() = view.children.filter { it.isVisible }.map { it.alpha }

    @Test
    fun rainIconGetsCloudAndDimsAtLowProbability() {
        show("rain", 0.3f)
        assertTrue(view.isVisible)
        assertEquals(WeatherIcon.RAIN, view.iconId)
        // At probability 0.3 both visible children are at 0.6 alpha; at 0.7 both are back to full.
        assertEquals(listOf(0.6f, 0.6f), alphas())
        assertEquals(17f, view.width)
        show("rain", 0.7f)
        assertEquals(listOf(1f, 1f), alphas())
    }

    @Test
    fun clearIconIsNotDimmed() {
        show("rain", 0.3f)
        // This follows a rain moment, so it also checks that the cloud child is hidden again and
        // the dimming is undone.
        show(null, 0.3f)
        assertEquals(WeatherIcon.CLEAR, view.iconId)
        assertFalse(view.children[1].isVisible)
        assertEquals(listOf(1f), alphas())
    }
}
