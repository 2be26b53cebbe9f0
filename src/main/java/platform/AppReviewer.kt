package platform

import android.app.Activity

/**
 * Asks the store for an in-app review.
 */
interface AppReviewer {
    fun requestReview(activity: Activity)
}
