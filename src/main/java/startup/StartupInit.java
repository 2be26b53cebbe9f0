package startup;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Start-up wiring of the app's platform parts that the host does not own.
 */
public class StartupInit {
    private static Context context;
    private static OkHttpClient httpClient;

    public static void init(Context appContext) {
        context = appContext;
    }

    /** The app's HTTP client, once the host has built it, for the app's network and image setup. */
    public static void setHttpClient(Context appContext, OkHttpClient client) {
        context = appContext;
        httpClient = client;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }
}
