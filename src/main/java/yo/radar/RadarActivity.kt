/*
 * Shows a text placeholder for a radar view at a point passed in the intent. createParams puts the
 * location's name in a bundle as the title, createIntent merges that bundle with the coordinates
 * and location id, and onCreate reads the coordinates and title back.
 */
package yo.radar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import yo.lib.mp.model.location.LocationInfo

/**
 * The weather radar map around a point.
 */
class RadarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        // Missing coordinates read as 0.0, and a missing title prints as empty text.
        val lat = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val lon = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0)
        text.text = "Radar ${intent.getStringExtra(EXTRA_TITLE) ?: ""} $lat, $lon"
        setContentView(text)
    }

    companion object {
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
        const val EXTRA_TITLE = "title"
        const val EXTRA_LOCATION_ID = "locationId"

        /** What the radar shows of a location: its id and name. */
        @JvmStatic
        fun createParams(info: LocationInfo): Bundle {
            val params = Bundle()
            params.putString(EXTRA_TITLE, info.getName())
            return params
        }

        @JvmStatic
        fun createIntent(context: Context, latitude: Double, longitude: Double, params: Bundle, locationId: String?): Intent {
            val intent = Intent(context, RadarActivity::class.java)
            intent.putExtra(EXTRA_LATITUDE, latitude)
            intent.putExtra(EXTRA_LONGITUDE, longitude)
            // The params are copied in before the location id, so a locationId key inside params
            // would be replaced by the id passed here.
            intent.putExtras(params)
            intent.putExtra(EXTRA_LOCATION_ID, locationId)
            return intent
        }
    }
}
