package app.main

import android.content.Intent
import yo.activity.YoActivityInputException

/**
 * What a launch intent asks the main screen to show: a location and a moment (local day or
 * time), and whether a launch interstitial may show.
 */
class SettingsState {
    var locationId: String? = null
    var localDay = 0L
    var localTime = 0L
    var enabled = true

    @Throws(YoActivityInputException::class)
    fun parse(intent: Intent) {
        val extras = intent.extras ?: return
        locationId = extras.getString("locationId")
        localDay = readLong(intent, "localDay")
        localTime = readLong(intent, "localTime")
        enabled = intent.getBooleanExtra("enabled", true)
    }

    private fun readLong(intent: Intent, key: String): Long {
        val value = intent.extras?.get(key) ?: return 0L
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: throw YoActivityInputException("$key is not a number: $value")
            else -> throw YoActivityInputException("$key has an unexpected type")
        }
    }
}
