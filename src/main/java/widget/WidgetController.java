package widget;

import app.host.HostApp;

/**
 * The app's side of its home-screen widgets: refreshes them when asked.
 */
public class WidgetController {
    public void update() {
        HostApp.getInstance().getWidgetUpdater().updateAll();
    }
}
