package settings;

import prefs.PrefStore;

/** Whether the header panel was left open; it starts open. */
public class HeaderPrefs {

    public static boolean isOpen() {
        return PrefStore.getBoolean("header_open", true);
    }

    public static void setOpen(boolean open) {
        PrefStore.setBoolean("header_open", open);
    }
}
