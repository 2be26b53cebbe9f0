package app.main

import android.content.Intent
import core.Analytics

/**
 * Counts how the main screen is reached: launches once ready, and every intent it receives.
 */
class StatisticsController(private val fragment: MainFragment) {
    private var disposed = false

    fun onAppReady() {
        if (disposed) return
        Analytics.logEvent("main_ready", HashMap())
    }

    fun onIntent(intent: Intent) {
        if (disposed) return
        val params = HashMap<String, String>()
        params["action"] = intent.action ?: "none"
        Analytics.logEvent("main_intent", params)
    }

    fun dispose() {
        disposed = true
    }
}
