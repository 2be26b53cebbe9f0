package platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import appcontext.AppContext;
import base.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * The running platform: the application context, the main thread and what went wrong while the
 * app set itself up.
 */
public final class Platform {
    private static final Platform instance = new Platform();

    /** The name of a resource that could not be loaded at start, or null. */
    public static String failedResource;
    /** The native library could not be loaded. */
    public static boolean isRslibLoadError;
    /** Running without a screen (nothing is drawn or shown). */
    public static boolean isHeadless;

    private Handler handler;

    private Platform() {
    }

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Platform getInstance() {
        return instance;
    }

    public static Platform instance() {
        return instance;
    }

    public static Platform get() {
        return instance;
    }

    public Context getContext() {
        return AppContext.context;
    }

    public ThreadController getMainThreadController() {
        return Threads.mainThread();
    }

    public ThreadController getMainThread() {
        return Threads.mainThread();
    }

    public ThreadController mainThread() {
        return Threads.mainThread();
    }

    public ThreadController mainThreadController() {
        return Threads.mainThread();
    }

    /** A handler on the main looper. */
    public Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
