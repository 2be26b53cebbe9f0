package app.main

import android.content.Intent

object IntentUtils {
    /** The intent was sent by the app's own splash screen, which has shown its ad already. */
    @JvmStatic
    fun isSplashIntent(intent: Intent): Boolean = intent.getBooleanExtra("splash", false)
}
