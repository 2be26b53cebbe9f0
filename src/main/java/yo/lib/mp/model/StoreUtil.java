package yo.lib.mp.model;

/** Store links for the current store and edition. */
public class StoreUtil {

    /** The page where the user can rate the app in the store it came from. */
    public static String getProductRatePageUrl() {
        String packageName = YoModel.edition == Edition.FREE ? "yo.app.free" : "yo.app";
        if (YoModel.store == Store.AMAZON) {
            return "amzn://apps/android?p=" + packageName;
        }
        if (YoModel.store == Store.HUAWEI) {
            return "appmarket://details?id=" + packageName;
        }
        return "market://details?id=" + packageName;
    }
}
