// Stand-in for the maker's billing client: there is no store; the answer is always "unpaid".
package billing

/**
 * Connects to the store. The stand-in has no store; its model answers "unpaid".
 */
class BillingManager {
    private val model = BillingModel()
    var isStarted = false
        private set

    fun createBillingModel(): BillingModel = model

    fun start() {
        isStarted = true
    }

    /**
     * For tests only: pretends the store reported a purchase.
     */
    fun setTestPurchase(purchased: Boolean) {
        model.isPurchased = purchased
        model.onChange.dispatch(null)
    }
}
