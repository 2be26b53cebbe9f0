package viewmodel

import androidx.lifecycle.ViewModel

/**
 * State of the organizer screen shared by its child sections.
 */
class LandscapeViewModel : ViewModel() {
    val currentLandscape = Value<CurrentLandscapeSectionState?>(null)

    /**
     * A value that calls its listeners on every change. Listeners are compared with equals, so a
     * function reference passed to [addListener] can be removed with another reference to the
     * same function.
     */
    class Value<T>(initial: T) {
        private val listeners = ArrayList<(T) -> Unit>()

        var value: T = initial
            set(v) {
                field = v
                ArrayList(listeners).forEach { it(v) }
            }

        fun addListener(listener: (T) -> Unit) {
            listeners.add(listener)
        }

        fun removeListener(listener: (T) -> Unit) {
            listeners.remove(listener)
        }
    }
}
