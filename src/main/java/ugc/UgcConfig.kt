package ugc

/**
 * Settings of user-generated weather reports.
 */
object UgcConfig {
    @JvmStatic
    fun isEnabled(): Boolean = true
}
