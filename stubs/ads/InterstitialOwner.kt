// Stand-in for the maker's InterstitialOwner: keeps its unit id; never loads an ad.
package ads

import consent.GdprController

class InterstitialOwner(val adUnitId: String, val gdprController: GdprController) {
    /** No ad is ever loaded by the stand-in. */
    fun isAvailable(): Boolean = false
}
