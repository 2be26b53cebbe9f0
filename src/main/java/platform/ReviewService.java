package platform;

import android.app.Activity;

/**
 * Asks the store for its in-app review dialog (see app.review.InAppReview).
 */
public abstract class ReviewService {
    public abstract void requestReview(Activity activity);
}
