package app.prefs;

import prefs.Prefs;

/** Whether asking for a rating is allowed now. */
public class Rating {

    /** After a few launches and only until the user has rated. */
    public static boolean isRatingAllowed() {
        return Prefs.getLaunchCount() >= 5 && !Prefs.wasRated();
    }
}
