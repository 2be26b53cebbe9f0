package prefs;

import yo.lib.mp.model.YoModel;

/** Licence facts the window reads. */
public class LicensePrefs {

    public static boolean isUnlimited() {
        return YoModel.INSTANCE.getLicenseManager().isUnlimited();
    }
}
