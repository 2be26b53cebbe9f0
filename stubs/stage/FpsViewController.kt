// Stand-in for the maker's frames-per-second overlay: there are no frames to count, so it shows nothing.
package stage

import app.main.MainFragment

class FpsViewController(val fragment: MainFragment) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun dispose() {
        isStarted = false
    }
}
