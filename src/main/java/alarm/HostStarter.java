package alarm;


/**
 * Starts the host's load for an alarm component that runs without the UI; the callback runs
 * once the host is loaded.
 */
public interface HostStarter {
    void start(Runnable callback);
}
