/*
 * Shows a single text view with the settings title as the whole screen.
 */
package yo.host.ui.options

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * The app's settings screen.
 */
class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "Settings"
        setContentView(text)
    }
}
