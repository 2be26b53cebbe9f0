// Stand-in for the maker's GL stage: a display-tree stage on a surface view, with its renderer and landscape loader.
package gl;

import engine.WindowEngine;
import render.StageRenderer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.task.Task;
import stage.StageView;
import yo.lib.gl.stage.YoGLSurfaceView;

/**
 * A stage shown on a GL surface view and rendered by a {@link StageRenderer} on the view's GL
 * thread. Its landscape loader runs landscape tasks on the stage.
 */
public class GlStage extends Stage {
    private final YoGLSurfaceView glView;
    private final StageRenderer renderer;
    private final LandscapeLoader landscapeLoader = new LandscapeLoader();
    private WindowEngine engine;

    public GlStage(YoGLSurfaceView glView) {
        super(glView.getThreadController());
        this.glView = glView;
        this.renderer = glView.getRenderer();
    }

    /** The Android view the stage is shown in. */
    public YoGLSurfaceView getGlView() {
        return glView;
    }

    /** The window engine's screen on this stage, or null before the engine is built. */
    public StageView getScreen() {
        return engine == null ? null : engine.screen;
    }

    /** The engine built on this stage. */
    public void setEngine(WindowEngine value) {
        engine = value;
    }

    public LandscapeLoader getLandscapeLoader() {
        return landscapeLoader;
    }

    public StageRenderer getRenderer() {
        return renderer;
    }

    /** Runs landscape tasks on the stage, through the engine once there is one. */
    public class LandscapeLoader {
        /** Starts the task; replace: whether it replaces the landscape choice kept so far. */
        public void load(Task task, boolean replace) {
            if (engine != null) {
                engine.host().runTask(task, replace);
            } else {
                task.start();
            }
        }
    }
}
