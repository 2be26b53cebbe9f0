package app.main

import android.appwidget.AppWidgetManager
import android.content.Intent

/**
 * Reads how the app was launched.
 */
object LaunchIntent {
    /** The app was opened from one of its home-screen widgets. */
    @JvmStatic
    fun isWidgetLaunch(intent: Intent): Boolean = intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
}
