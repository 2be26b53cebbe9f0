// Stand-in for the maker's ad controller: ads are never enabled.
package ads

class AdController {
    val isEnabled: Boolean = false

    fun dispose() {
    }

    companion object {
        @JvmStatic
        val instance: AdController by lazy { AdController() }
    }
}
