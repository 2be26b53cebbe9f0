// Stand-in for the maker's landscape load task: makes the landscape object and finishes; loads no pictures.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadUtil;
import yo.lib.mp.model.landscape.LandscapeManifestLoadTask;

/**
 * Loads the landscape with the given id into the context; made on the landscape's GL thread. A
 * landscape with no info yet (not native) gets its manifest from the catalogue.
 */
public class LandscapeLoadTask extends Task {
    public final LandscapeContext context;
    public final String landscapeId;
    private final Landscape landscape;

    public LandscapeLoadTask(LandscapeContext context, String landscapeId) {
        this.context = context;
        this.landscapeId = landscapeId;
        landscape = new Landscape(context, landscapeId, ThreadUtil.currentThread());
        setName("LandscapeLoadTask, id=" + landscapeId);
    }

    public Landscape getLandscape() {
        return landscape;
    }

    @Override
    protected void doStart() {
        if (landscape.getInfo() == null) new LandscapeManifestLoadTask(landscapeId).start();
        landscape.setInitialised();
        done();
    }
}
