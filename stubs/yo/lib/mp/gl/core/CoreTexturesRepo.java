// Stand-in for the maker's core texture repository: hands out empty atlases; loads no pixels.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.task.Task;

/** The textures every GL screen shares: the UI atlas and the sprite atlas. */
public class CoreTexturesRepo {
    private final AtlasLoadTask uiTask = new AtlasLoadTask();

    /** The task that loads the core textures onto the stage; it finishes at once. */
    public Task createLoadTask(Stage stage) {
        return uiTask;
    }

    public AtlasLoadTask getUiTask() {
        return uiTask;
    }

    public AtlasLoadTask getAtlasLoadTask() {
        return uiTask;
    }

    /** Loads the core atlas; the stand-in makes an empty one. */
    public static class AtlasLoadTask extends Task {
        private TextureAtlas atlas;

        @Override
        protected void doStart() {
            if (atlas == null) atlas = new TextureAtlas();
            done();
        }

        public TextureAtlas getAtlas() {
            return atlas;
        }

        public TextureAtlas getSpriteAtlas() {
            return atlas;
        }
    }
}
