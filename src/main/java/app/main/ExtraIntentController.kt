package app.main

import android.content.Intent

/**
 * Runs the extra actions of [ExtraIntentMatcher] intents: a share request shares the screen.
 */
class ExtraIntentController(private val fragment: MainFragment) {
    private var disposed = false

    fun handle(intent: Intent) {
        if (disposed) return
        if (intent.action == ExtraIntentMatcher.ACTION_SHARE) {
            fragment.shareController.share()
        }
    }

    fun dispose() {
        disposed = true
    }
}
