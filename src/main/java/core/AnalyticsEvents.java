package core;

/** Event names for {@link Analytics#logEvent}. */
public final class AnalyticsEvents {
    /** A user action; its params carry the action's "name". */
    public static final String CATEGORY_ACTION = "action";

    public static final String USER_ACTION = CATEGORY_ACTION;

    private AnalyticsEvents() {
    }
}
