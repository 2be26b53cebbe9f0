package session;

import timing.Clock;

/**
 * The current use session of the app: started once all start-up work is done.
 */
public class SessionState {
    private long startTime = -1;

    public void start() {
        startTime = Clock.now();
    }

    public boolean isStarted() {
        return startTime != -1;
    }

    /** Start of the session in ms, -1 before it starts. */
    public long getStartTime() {
        return startTime;
    }
}
