// Stand-in for the maker's ad provider: hands out the GDPR controller; serves no ads.
package ads

import consent.GdprController

/**
 * The ad network behind [Ads.provider].
 */
class AdProvider {
    private val gdprController = GdprController()

    fun getGdprController(): GdprController = gdprController
}
