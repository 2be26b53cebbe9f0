package app.main

import android.content.Intent

/**
 * Intents with an extra action for the main screen: a share request or a view of a landscape.
 */
object ExtraIntentMatcher {
    const val ACTION_SHARE = "yo.app.action.SHARE"

    @JvmStatic
    fun matches(intent: Intent): Boolean {
        return intent.action == ACTION_SHARE || intent.action == Intent.ACTION_VIEW && intent.data != null
    }
}
