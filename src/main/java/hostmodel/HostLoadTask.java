package hostmodel;

import rs.lib.mp.task.Task;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.repository.Options;

/** Loads the model for the host: first the options file, then the stored locations. */
public class HostLoadTask extends Task {

    public HostLoadTask() {
        setName("HostLoadTask");
    }

    @Override
    protected void doInit() {
        Task optionsLoad = Options.getRead().loadTask;
        if (optionsLoad != null) add(optionsLoad);
        add(YoModel.INSTANCE.getLocationManager().loadTask);
    }
}
