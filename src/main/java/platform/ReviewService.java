package platform;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks the store for its in-app review dialog.
 */
public class ReviewService {
    public void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || activity.isFinishing()) return;
            ReviewInfo info = task.getResult();
            manager.launchReviewFlow(activity, info);
        });
    }
}
