// Stand-in for the maker's exit ad dialog: there is no ad, so no dialog opens.
package yo.app.view.ads

import app.main.MainFragment

class ExitAdController(val fragment: MainFragment) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    /** No ad is available, so nothing opens. */
    fun openDialog() {
    }

    fun dispose() {
        isStarted = false
    }
}
