// Stand-in for the maker's purchase screen: it opens with its page, but there is no store, so it closes and nothing is sold.
package app.billing

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity

class BillingActivity : Activity() {
    override fun onStart() {
        super.onStart()
        finish()
    }

    companion object {
        /** Opens the billing screen, as the subscription path does. */
        @JvmStatic
        fun open(activity: FragmentActivity, subscription: Boolean) {
            activity.startActivity(Intent(activity, BillingActivity::class.java).putExtra("subscription", subscription))
        }

        /** Opens the billing screen at [page]. */
        @JvmStatic
        fun show(activity: FragmentActivity, page: Int) {
            activity.startActivity(Intent(activity, BillingActivity::class.java).putExtra("page", page))
        }
    }
}
