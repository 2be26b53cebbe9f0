// Stand-in for the maker's GL-thread load task: runs its children; hands over the atlas one of them loads.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.pixi.TutorialTask;
import rs.lib.mp.task.Task;

/** A task of a stage's GL thread; the atlas of its atlas child is handed over with detachAtlas(). */
public class GlTask extends Task {
    public final Stage stage;
    private TutorialTask atlasTask;
    private boolean atlasDetached;

    public GlTask(Stage stage) {
        this.stage = stage;
    }

    public void add(TutorialTask child) {
        atlasTask = child;
        super.add(child);
    }

    /** The loaded atlas, or null when not loaded or already handed over. */
    public TextureAtlas getAtlas() {
        if (atlasTask == null || atlasDetached) return null;
        return atlasTask.getAtlas();
    }

    /** The caller now owns the atlas; this task no longer hands it out. */
    public void detachAtlas() {
        atlasDetached = true;
    }
}
