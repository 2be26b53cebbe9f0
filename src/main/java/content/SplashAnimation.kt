package content

import android.view.View
import rs.lib.mp.event.Signal

/**
 * Fades the splash view out; [onFinish] fires when it is gone.
 */
class SplashAnimation(private val view: View) {
    val onFinish = Signal<Any>()

    fun start() {
        view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction { onFinish.dispatch(null) }.start()
    }

    companion object {
        const val DURATION_MS = 300L
    }
}
