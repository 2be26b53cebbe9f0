// Stand-in for the maker's banner ad controller: shows no banner.
package yo.app.view.ads

import app.preload.YoWindow

class BannerController(val window: YoWindow) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun dispose() {
        isStarted = false
    }
}
