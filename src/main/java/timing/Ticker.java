package timing;

import clock.Timer;

/** A frame ticker: ticks every 16 ms while started and keeps the time since the previous tick. */
public class Ticker extends Timer {
    /** Milliseconds since the previous tick. */
    public long delta;
    private long lastTime;

    public Ticker() {
        super(16);
    }

    @Override
    public void start() {
        lastTime = android.os.SystemClock.uptimeMillis();
        super.start();
    }

    @Override
    protected void doTick() {
        long now = android.os.SystemClock.uptimeMillis();
        delta = now - lastTime;
        lastTime = now;
    }

    public long getDeltaMs() {
        return delta;
    }
}
