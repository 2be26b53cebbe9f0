// Stand-in for the maker's ad provider factory: creates the stand-in provider.
package adsetup

import ads.AdProvider

class AdProviderFactory {
    fun createProvider(): AdProvider = AdProvider()
}
