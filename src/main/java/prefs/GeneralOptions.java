package prefs;

/** General options of the main screen. */
public class GeneralOptions {

    public static void onLandscapeButtonClick() {
        PrefStore.setLong("landscape_button_click_time", System.currentTimeMillis());
        PrefStore.setBoolean("landscape_button_visited", true);
    }

    /** When the landscape button was last clicked; 0 when never. */
    public static long getLandscapeButtonClickTime() {
        return PrefStore.getLong("landscape_button_click_time", 0L);
    }

    public static boolean isLandscapeButtonVisited() {
        return PrefStore.getBoolean("landscape_button_visited", false);
    }

    public static boolean isInfoFlowVisible() {
        return PrefStore.getBoolean("info_flow_visible", true);
    }
}
