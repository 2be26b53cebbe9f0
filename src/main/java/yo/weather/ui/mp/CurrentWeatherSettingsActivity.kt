/*
 * Shows one fixed text label as the whole screen of the current-weather settings activity, and
 * keeps no state of its own.
 */
package yo.weather.ui.mp

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Settings of the current-weather display.
 */
class CurrentWeatherSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "Current weather"
        setContentView(text)
    }
}
