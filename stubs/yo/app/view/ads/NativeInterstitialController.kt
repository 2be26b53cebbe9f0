// Stand-in for the maker's native interstitial ad dialog: there is no ad, so it closes at once.
package yo.app.view.ads

import app.main.MainFragment

class NativeInterstitialController(val fragment: MainFragment) {
    /** No ad is available; [onClose] runs at once. */
    fun openDialog(onClose: Runnable) {
        onClose.run()
    }

    fun dispose() {
    }
}
