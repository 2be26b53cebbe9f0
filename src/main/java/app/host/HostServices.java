package app.host;

import app.review.InAppReview;
import platform.ReviewService;

/**
 * Makes the services a screen asks the host for.
 */
public class HostServices {
    /** The in-app review service of a screen. */
    public ReviewService create() {
        return new InAppReview();
    }
}
