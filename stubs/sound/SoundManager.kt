// Stand-in for the maker's sound player: keeps its settings; plays nothing.
package sound

import android.content.Context

/**
 * Plays the landscape sounds from the asset folder [folder]. The stand-in plays nothing.
 */
class SoundManager(val context: Context, val folder: String) {
    var vibration: Any? = null
        private set
    var isReleased = false
        private set

    fun setVibration(value: Any?) {
        vibration = value
    }

    /** Volume of the landscape sounds, 0 (silent) to 1. */
    var volume = 1f
        private set

    fun setVolume(value: Float) {
        volume = value
    }

    fun release() {
        isReleased = true
    }
}
