package feedback

/**
 * Strength of touch vibration.
 */
object Vibration {
    const val DEFAULT_STRENGTH = 0.5f

    @JvmStatic
    fun defaultStrength(): Float = DEFAULT_STRENGTH
}
