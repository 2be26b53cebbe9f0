/*
 * Asks the Play Core review manager for a review flow. Once that request completes successfully,
 * it launches the flow on the given activity. A failed request is only logged, as is the end of
 * the launched flow.
 */
package app.review

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import appcontext.AppContext
import core.Log
import platform.AppReviewer

class InAppReview : AppReviewer {
    override fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(AppContext.context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { launchReview(request, manager, activity) }
    }

    companion object {
        private fun launchReview(request: Task<ReviewInfo>, manager: ReviewManager, activity: Activity) {
            Log.d("reviewFlow success=" + request.isSuccessful)
            // request.result is read only after success, because a failed task holds no
            // ReviewInfo.
            if (!request.isSuccessful) {
                return
            }
            val flow = manager.launchReviewFlow(activity, request.result)
            flow.addOnCompleteListener { task -> logReviewComplete(task) }
        }

        private fun logReviewComplete(task: Task<Void?>) {
            Log.d("AppReview flow complete")
        }
    }
}
