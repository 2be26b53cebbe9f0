// Stand-in for the maker's rs.lib thread controller: runs work on one Android looper thread.
package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work on the thread of one {@link Looper}: {@code post} runs it later on that thread,
 * {@code execute} runs it now when already there, and the queue collects work that runs on the
 * next {@link Queue#flush()} (one is posted when work is queued).
 */
public class ThreadController {
    /** Work waiting for the next flush. */
    public final class Queue {
        private final List<Runnable> items = new ArrayList<>();
        private boolean flushPosted;

        void add(Runnable r) {
            items.add(r);
            if (!flushPosted) {
                flushPosted = true;
                handler.post(() -> {
                    flushPosted = false;
                    flush();
                });
            }
        }

        /** Runs the queued work now, including work queued while flushing. */
        public void flush() {
            while (!items.isEmpty()) {
                Runnable r = items.remove(0);
                if (!disposed) r.run();
            }
        }
    }

    /** The controller of the main (UI) thread. */
    public static final ThreadController main = new ThreadController();

    public final Queue mainQueue = new Queue();
    private final Looper looper;
    private final Handler handler;
    private boolean disposed;

    public ThreadController(Looper looper) {
        this.looper = looper;
        this.handler = new Handler(looper);
    }

    /** A controller for the main (UI) thread. */
    public ThreadController() {
        this(Looper.getMainLooper());
    }

    public Looper getLooper() {
        return looper;
    }

    public boolean isThread() {
        return Looper.myLooper() == looper;
    }

    /** Throws IllegalStateException when called from another thread. */
    public void checkThread() {
        if (!isThread()) {
            throw new IllegalStateException("Wrong thread: " + Thread.currentThread().getName()
                    + ", expected " + looper.getThread().getName());
        }
    }

    public void assertThread() {
        checkThread();
    }

    public void checkCurrent() {
        checkThread();
    }

    /** The thread check of this controller. */
    public ThreadController checker() {
        return this;
    }

    public void post(Runnable r) {
        handler.post(() -> {
            if (!disposed) r.run();
        });
    }

    public void post(Function0<Unit> f) {
        post(() -> {
            f.invoke();
        });
    }

    public void postFunction(Function0<Unit> f) {
        post(f);
    }

    public void enqueue(Function0<Unit> f) {
        post(f);
    }

    public void postDelayed(Function0<Unit> f, long delayMs) {
        handler.postDelayed(() -> {
            if (!disposed) f.invoke();
        }, delayMs);
    }

    /** Runs the work now when on this thread, otherwise posts it. */
    public void execute(Runnable r) {
        if (isThread()) {
            if (!disposed) r.run();
        } else {
            post(r);
        }
    }

    public void execute(Function0<Unit> f) {
        execute(() -> {
            f.invoke();
        });
    }

    public Queue queue() {
        return mainQueue;
    }

    public void queue(Runnable r) {
        mainQueue.add(r);
    }

    public void queue(Function0<Unit> f) {
        mainQueue.add(() -> {
            f.invoke();
        });
    }

    public void queueEvent(Runnable r) {
        queue(r);
    }

    public void queueFunction(Function0<Unit> f) {
        queue(f);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Stops the controller: pending and later work is dropped (either way of the flag). */
    public void dispose(boolean immediately) {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
