package app.host;

import app.review.InAppReview;
import platform.AppReviewer;

/**
 * Makes the services a screen asks the host for.
 */
public class HostServices {
    /** The in-app review service of a screen. */
    public AppReviewer create() {
        return new InAppReview();
    }
}
