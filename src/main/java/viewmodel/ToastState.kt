package viewmodel

/**
 * A short message a screen asks its host to show. [duration] is [SHORT] or [LONG].
 */
class ToastState(val text: String, val duration: Int = SHORT) {
    companion object {
        const val SHORT = 0
        const val LONG = 1
    }
}
