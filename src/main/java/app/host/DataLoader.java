package app.host;

/**
 * Follows the host's data loading after the load task: the stored data is read by the load
 * task itself, so starting only marks the host's data as available.
 */
public class DataLoader {
    private boolean started;

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
