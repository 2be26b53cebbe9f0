/*
 * Shows a single text view reading the weather settings title as the whole screen.
 */
package yo.host.ui.options

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Weather settings: provider and units.
 */
class WeatherSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "Weather settings"
        setContentView(text)
    }
}
