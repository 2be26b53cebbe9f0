package base;

import rs.lib.mp.thread.ThreadController;

/**
 * Hands out the one controller of the main (UI) thread. The model lives on the main thread too,
 * so the model thread is the same controller.
 */
public final class Threads {
    public static final Threads instance = new Threads();

    /** The controller that runs work on the Android main looper. */
    public final ThreadController mainThread = new ThreadController();

    private Threads() {
    }

    public static Threads getInstance() {
        return instance;
    }

    public ThreadController getMainController() {
        return mainThread;
    }

    public static ThreadController mainThread() {
        return instance.mainThread;
    }

    public static ThreadController mainController() {
        return instance.mainThread;
    }

    public static ThreadController getMainThread() {
        return instance.mainThread;
    }

    public static ThreadController getModelThread() {
        return instance.mainThread;
    }

    public static ThreadController get() {
        return instance.mainThread;
    }

    public static ThreadController getController() {
        return instance.mainThread;
    }
}
