package ugc

/**
 * Counts taps on the buttons that open a weather report, by button name.
 */
object UgcTracker {
    private val clicks = HashMap<String, Int>()

    @JvmStatic
    fun onButtonClick(name: String) {
        clicks[name] = (clicks[name] ?: 0) + 1
    }
}
