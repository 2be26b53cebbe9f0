package yo.skyeraser.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Makes a landscape from a photo: the sky is erased so the app's sky shows through.
 */
class SkyEraserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "Sky eraser"
        setContentView(text)
    }
}
