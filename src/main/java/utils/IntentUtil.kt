/*
 * Builds the intent that asks a speech recogniser for free-form text; the caller starts it and
 * reads the result.
 */
package utils

import android.content.Intent
import android.speech.RecognizerIntent

object IntentUtil {
    /** Asks a speech recogniser for free-form text. */
    @JvmStatic
    fun createSpeechIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        return intent
    }
}
