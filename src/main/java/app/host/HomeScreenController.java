package app.host;

/**
 * Brings what the home screen shows (widgets) up to date.
 */
public class HomeScreenController {
    public void update() {
        HostApp.getInstance().getWidgetUpdater().updateAll();
    }
}
