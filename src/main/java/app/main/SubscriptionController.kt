/*
 * Starts the billing screen for a chosen subscription. start and dispose only set or clear a
 * started flag.
 */
package app.main

import android.content.Intent
import app.billing.BillingActivity

/**
 * Opens the subscription screen of the free edition.
 */
class SubscriptionController(private val fragment: MainFragment) {
    private var started = false

    fun start() {
        started = true
    }

    fun open(subscriptionIndex: Int) {
        val intent = Intent(fragment.requireContext(), BillingActivity::class.java)
        // The chosen index travels as the extra "subscriptionIndex".
        intent.putExtra("subscriptionIndex", subscriptionIndex)
        fragment.startActivity(intent)
    }

    fun onResume() {
    }

    fun dispose() {
        started = false
    }
}
