package app.stats

/**
 * Counts how often the overflow menu was shown in this process.
 */
object MenuStats {
    @JvmStatic
    var shownCount = 0
        private set

    @JvmStatic
    fun onMenuShown() {
        shownCount++
    }
}
