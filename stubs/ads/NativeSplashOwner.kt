// Stand-in for the maker's native splash ad owner: keeps its unit id; never has an ad.
package ads

import consent.GdprController

/**
 * Owner of the native splash ad.
 */
class NativeSplashOwner(val adUnitId: String, val gdprController: GdprController) {
    /** No ad is ever loaded by the stand-in. */
    fun isAvailable(): Boolean = false
}
