// Stand-in for the maker's window engine: ties a window's GL stage, surface, GL thread and landscape together.
package engine;

import app.header.LandscapeView;
import app.window.AppWindow;
import app.window.LaunchTask;
import gl.GlHost;
import gl.GlStage;
import yo.lib.mp.gl.landscape.core.LandscapeController;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.task.BaseTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.ThreadTask;
import rs.lib.mp.thread.ThreadController;
import stage.StageView;
import yo.lib.gl.stage.OpenLandscapeTask;
import yo.lib.gl.stage.YoGLSurfaceView;
import yo.lib.mp.gl.core.GlView;

/**
 * The GL side of a window once its launch task has built it: the stage ({@link #getStage()}),
 * its controller, the screen ({@link #screen}, also {@link #view}), the surface and the GL thread.
 * Landscapes opened through {@link Host#runTask} are put on show by the window's landscape
 * controller (see {@link StageController#landscapeController()}).
 */
public class WindowEngine {
    public final StageView screen;
    public final StageView view;
    private final AppWindow window;
    private final GlStage stage;
    private final StageController stageController;
    private final Host host = new Host();
    private boolean disposed;
    private String previewLocationId;

    /** Built from the window's launch task, after the task has initialized the GL side. */
    public WindowEngine(LaunchTask task) {
        window = task.getWindow();
        stage = (GlStage) window.glView.getStage();
        stageController = new StageController(stage, task.landscapeContext, this);
        screen = new StageView(this, stage, stageController);
        view = screen;
        stage.setEngine(this);
    }

    public GlStage getStage() {
        return stage;
    }

    public StageController stageController() {
        return stageController;
    }

    public Host host() {
        return host;
    }

    public YoGLSurfaceView glSurface() {
        return ((GlHost) window.glView).getSurfaceView();
    }

    public ThreadController glThread() {
        return window.glThreadController;
    }

    /** The app's landscape view in the GL tree, or null while there is none. */
    public LandscapeView getLandscapeView() {
        GlView root = window.glView.getGlView();
        for (DisplayObject child : root.getChildren()) {
            if (child instanceof LandscapeView) return (LandscapeView) child;
        }
        return null;
    }

    /** The window's landscape controller, made before this, already shows the launch task's landscape. */
    public void attach(LaunchTask task) {
    }

    /** Ends the window's GL side; its frames stop. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        stageController.getContext().ticker.stop();
        LandscapeController controller = stageController.landscapeController();
        if (controller != null) controller.dispose();
    }

    /** Runs the window's GL tasks. */
    public class Host {
        public StageView stageView() {
            return screen;
        }

        /**
         * Starts the task. An open-landscape task, passed directly or built by a thread task,
         * opens in the engine's landscape context, and its landscape is put on show when it
         * succeeds. allowPersist: the choice is kept as the location's landscape; a preview
         * (isPreview) puts the context in preview mode and is kept only once selected, and while
         * it shows, an open that may not be kept leaves it on show if it is a reload of the
         * preview's location; another location's landscape replaces it.
         */
        public void runTask(Task task, boolean allowPersist) {
            if (task instanceof OpenLandscapeTask) {
                OpenLandscapeTask t = (OpenLandscapeTask) task;
                if (t.getContext() == null) {
                    t.setContext(stageController.getContext());
                }
            }
            task.onFinishSignal.add(e -> {
                BaseTask built = task instanceof ThreadTask ? ((ThreadTask) task).getTask() : task;
                if (!(built instanceof OpenLandscapeTask)) return;
                OpenLandscapeTask t = (OpenLandscapeTask) built;
                if (!t.isSuccess() || t.getLandscape() == null || disposed) return;
                LandscapeController controller = stageController.landscapeController();
                String locationId = window.glModel.getLocation().getId();
                boolean reload = java.util.Objects.equals(locationId, previewLocationId);
                if (controller.getContext().previewMode && !allowPersist && reload) return;
                controller.getContext().previewMode = t.isPreview();
                if (t.isPreview()) previewLocationId = locationId;
                if (allowPersist && !t.isPreview()) window.glModel.getLocation().mainSelectLandscape(t.getLandscapeId());
                controller.onLandscapeLoaded(t.getLandscape());
            });
            task.start();
        }
    }
}
