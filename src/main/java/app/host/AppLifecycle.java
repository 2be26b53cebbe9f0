package app.host;

import rs.lib.mp.event.Signal;

/**
 * The app as a whole going to the foreground and the background (any activity started or
 * none), from the host's sleep state.
 */
public class AppLifecycle {
    public final Signal<Object> onForeground = new Signal<>();
    public final Signal<Object> onBackground = new Signal<>();
    private boolean foreground;

    public void start() {
        HostApp.getInstance().sleepStateSignal.add(event -> update());
    }

    private void update() {
        boolean active = HostApp.getInstance().isActive();
        if (active == foreground) return;
        foreground = active;
        if (active) {
            onForeground.dispatch(null);
        } else {
            onBackground.dispatch(null);
        }
    }

    public boolean isForeground() {
        return foreground;
    }
}
