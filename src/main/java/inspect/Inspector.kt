package inspect

/**
 * Switch of the on-screen inspector (debug overlay of the landscape).
 */
object Inspector {
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
