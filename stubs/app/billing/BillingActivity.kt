// Stand-in for the maker's purchase screen: there is no store, so nothing opens and nothing is sold.
package app.billing

import android.app.Activity
import androidx.fragment.app.FragmentActivity

class BillingActivity : Activity() {
    override fun onStart() {
        super.onStart()
        finish()
    }

    companion object {
        /** The stand-in has no store screen to open. */
        @JvmStatic
        fun open(activity: FragmentActivity, subscription: Boolean) {
        }

        @JvmStatic
        fun show(activity: FragmentActivity, page: Int) {
        }
    }
}
