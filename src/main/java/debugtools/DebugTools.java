package debugtools;

import android.content.Context;
import android.os.StrictMode;

/**
 * Debug-build tools: strict mode reports slow disk and network work on the main thread.
 */
public class DebugTools {
    public static void install(Context context) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
    }
}
