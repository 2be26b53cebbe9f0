// Stand-in for the maker's splash factory: creates the stand-in splash.
package splash

class SplashFactory {
    fun create(): SplashAd? = SplashAd()

    companion object {
        private val factory = SplashFactory()

        @JvmStatic
        fun instance(): SplashFactory = factory
    }
}
