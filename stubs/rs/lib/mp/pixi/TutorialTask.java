// Stand-in for the maker's rs.lib atlas load task: "loads" a named texture atlas at once; no pixels.
package rs.lib.mp.pixi;

import rs.lib.mp.task.BaseTask;

/** Loads the texture atlas of the given name and quality for a stage. */
public class TutorialTask extends BaseTask {
    private final Stage stage;
    private final String atlasName;
    private final int quality;
    private TextureAtlas atlas;

    public TutorialTask(Stage stage, String atlasName, int quality) {
        this.stage = stage;
        this.atlasName = atlasName;
        this.quality = quality;
    }

    /** The loaded atlas, or null before success. */
    public TextureAtlas getAtlas() {
        return atlas;
    }

    @Override
    protected void doStart() {
        atlas = new TextureAtlas();
        done();
    }
}
