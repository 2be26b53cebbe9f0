package app.main

import android.content.Intent

/**
 * Intents with an extra action for the main screen: a share request. Landscape views go on to
 * MainFragment.handleViewIntent.
 */
object ExtraIntentMatcher {
    const val ACTION_SHARE = "yo.app.action.SHARE"

    @JvmStatic
    fun matches(intent: Intent): Boolean {
        return intent.action == ACTION_SHARE
    }
}
