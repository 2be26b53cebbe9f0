package yo.location.ui.mp.properties

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Properties of a location (name, landscape); returns the edited location id.
 */
class LocationPropertiesActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "Location properties"
        setContentView(text)
    }
}
