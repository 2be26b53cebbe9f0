// Stand-in for the maker's exit ad dialog: there is no ad, so it ends at once as a closed exit ad does.
package yo.app.view.ads

import app.main.MainFragment

class ExitAdController(val fragment: MainFragment) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    /** No ad is available; the exit goes on as when the ad is closed: the activity finishes. */
    fun openDialog() {
        fragment.requireActivity().finish()
    }

    fun dispose() {
        isStarted = false
    }
}
