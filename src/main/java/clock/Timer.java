package clock;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Dispatches {@link #onTick} on the main thread every {@code delay} ms once started, and stops by
 * itself after {@code repeatCount} ticks (0 means no limit).
 */
public class Timer {
    public final Signal<Event> onTick = new Signal<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delay;
    private final int repeatCount;
    private int count;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            count++;
            boolean last = repeatCount > 0 && count >= repeatCount;
            if (last) {
                running = false;
            } else {
                handler.postDelayed(this, delay);
            }
            doTick();
            onTick.dispatch(new Event("tick"));
        }
    };

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public Timer(long delay) {
        this(delay, 0);
    }

    /** Called before each tick is dispatched. */
    protected void doTick() {
    }

    public void start() {
        if (running) return;
        running = true;
        if (repeatCount > 0 && count >= repeatCount) count = 0;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops the timer and starts the tick count again from zero. */
    public void reset() {
        stop();
        count = 0;
    }

    public boolean isRunning() {
        return running;
    }
}
