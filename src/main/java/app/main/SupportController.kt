/*
 * Opens a mail app with the support address and the subject "Support".
 */
package app.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens an e-mail to the app's support.
 */
class SupportController(private val fragment: MainFragment) {
    fun open() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_ADDRESS"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support")
        // When no app handles mailto, the exception is caught and the call does nothing.
        try {
            fragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    companion object {
        const val SUPPORT_ADDRESS = "support@yo.app.example"
    }
}
