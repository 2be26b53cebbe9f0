/*
 * Masks uiMode down to its night bits, so NIGHT_NO and NIGHT_UNDEFINED both count as not night.
 */
package device;

import android.content.res.Configuration;

/** Questions about an Android Configuration. */
public final class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
