// Stand-in for the maker's billing model: answers "unpaid" for everything.
package billing

import rs.lib.mp.event.Signal

/**
 * What the store says the user has bought. The stand-in store sells nothing, so every answer is
 * "unpaid". Only a test may set [isPurchased] through [BillingManager.setTestPurchase].
 */
class BillingModel {
    val onChange = Signal<Any>()
    var isPurchased = false
        internal set
    var isSubscribed = false
        internal set
}
