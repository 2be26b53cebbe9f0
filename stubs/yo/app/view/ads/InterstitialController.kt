// Stand-in for the maker's interstitial ad controller: there is no ad, so a request ends at once.
package yo.app.view.ads

import app.preload.YoWindow

class InterstitialController(val window: YoWindow) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    /** No ad is available; [onClose] runs at once. */
    fun showYoInterstitial(onClose: Runnable) {
        onClose.run()
    }

    /** Asks for an interstitial at the next chance; there is none. */
    fun requestShow() {
    }

    fun dispose() {
        isStarted = false
    }
}
