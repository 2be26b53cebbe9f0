package prefs;

import rs.lib.mp.task.Task;
import yo.lib.mp.model.ModelOptions;
import yo.lib.mp.model.repository.Options;

/** Reads the options file. Also makes the option views the model and the platform use. */
public class OptionsLoadTask extends Task {

    public static ModelOptions createModelOptions() {
        return new ModelOptions();
    }

    /** The platform reads the same options as the model. */
    public static Options createPlatformOptions() {
        return Options.getRead();
    }

    @Override
    protected void doStart() {
        Options.getRead().load();
        done();
    }
}
