package appcontext;

import android.content.Context;

/** The application context, set once when the platform starts. */
public final class AppContext {
    public static Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }
}
