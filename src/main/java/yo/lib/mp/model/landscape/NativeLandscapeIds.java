/*
 * A built-in id is any id with the "com.yowindow." prefix, so isNative also accepts ids outside
 * IDS, the four the random controller picks from.
 */
package yo.lib.mp.model.landscape;

import java.util.Arrays;
import java.util.List;

/** The landscapes built into the app. */
public class NativeLandscapeIds {
    public static final String VILLAGE = "com.yowindow.village";
    public static final List<String> IDS = Arrays.asList(
            VILLAGE, "com.yowindow.field", "com.yowindow.town", "com.yowindow.lake");

    public static boolean isNative(String id) {
        return id != null && id.startsWith("com.yowindow.");
    }
}
