/*
 * Shows an alert offering the full edition. The title depends on isPromo, "Buy" starts
 * BillingActivity from the given activity, and cancel just closes the dialog.
 */
package sale

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import app.billing.BillingActivity

/**
 * Offers the full edition; "Buy" opens the purchase screen.
 */
object SaleDialog {
    /**
     * Lets Java call SaleDialog.show directly, without going through INSTANCE.
     */
    @JvmStatic
    fun show(activity: Activity, isPromo: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(if (isPromo) "Special offer" else "Full version")
            .setMessage("Unlock all landscapes and features.")
            .setPositiveButton("Buy") { _, _ -> activity.startActivity(Intent(activity, BillingActivity::class.java)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
