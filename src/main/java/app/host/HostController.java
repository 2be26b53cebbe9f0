package app.host;

/**
 * The host's own controller: started once the host has loaded.
 */
public class HostController {
    private boolean started;

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
