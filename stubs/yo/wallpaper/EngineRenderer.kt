// Stand-in for the maker's live-wallpaper renderer: keeps its idle flag; renders nothing.
package yo.wallpaper

import app.wallpaper.WallpaperController

class EngineRenderer(val controller: WallpaperController) {
    var isIdle = false
        private set
    var isDisposed = false
        private set

    fun setIdle(value: Boolean) {
        isIdle = value
    }

    fun dispose() {
        isDisposed = true
    }
}
