// Stand-in for the maker's RewardedVideoOwner: keeps its unit id; never loads an ad.
package ads

import consent.GdprController

class RewardedVideoOwner(val adUnitId: String, val gdprController: GdprController) {
    /** No ad is ever loaded by the stand-in. */
    fun isAvailable(): Boolean = false
}
