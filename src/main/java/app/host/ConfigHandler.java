/*
 * Keeps the latest application Configuration, which is null until the first change, and passes
 * each one to the onChange listeners.
 */
package app.host;

import android.content.res.Configuration;

import rs.lib.mp.event.Signal;

/**
 * Passes configuration changes of the application on to whoever listens.
 */
public class ConfigHandler {
    public final Signal<Configuration> onChange = new Signal<>();
    private Configuration configuration;

    public void onConfigurationChanged(Configuration configuration) {
        // The configuration is stored before dispatch, so a listener that calls getConfiguration()
        // sees the new value.
        this.configuration = configuration;
        onChange.dispatch(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
