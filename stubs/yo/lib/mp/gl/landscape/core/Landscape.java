// Stand-in for the maker's landscape: its id, info, context, content task and scene geometry; no drawing.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadController;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

/**
 * A loaded landscape. Its content (pictures, sounds) loads on request through
 * {@link #getContentTask()}; the stand-in's content task finishes at once.
 */
public class Landscape {
    public final String id;
    public String name;
    public final LandscapeContext context;
    public final Signal<Event> onChange = new Signal<>();
    private final LandscapeScene scene = new LandscapeScene();
    private final SwipeController swipeController = new SwipeController();
    private Task contentTask = createContentTask();
    private boolean contentRequested;
    private boolean initialised;
    private boolean disposed;

    private final ThreadController threadController;

    public Landscape(LandscapeContext context, String id, ThreadController threadController) {
        this.context = context;
        this.id = id;
        this.name = id;
        this.threadController = threadController;
    }

    public LandscapeInfo getInfo() {
        return LandscapeInfoCollection.get(id);
    }

    public LandscapeContext getContext() {
        return context;
    }

    /** The surprise last started by name ("fiesta", "amelie" or one of the manifest's); no animation. */
    public String surpriseId;

    public void startSurprise(String id) {
        surpriseId = id;
    }

    public LandscapeScene getScene() {
        return scene;
    }

    public SwipeController getSwipeController() {
        return swipeController;
    }

    /** The GL thread the landscape lives on. */
    public ThreadController getThreadController() {
        return threadController;
    }

    public Task getContentTask() {
        return contentTask;
    }

    public boolean isContentRequested() {
        return contentRequested;
    }

    /**
     * Asks for the content, or drops the request. With beginLoading the content task starts now;
     * a finished, failed task is replaced when asked again, and the new one starts (a retry).
     */
    public void requestContent(boolean requested, boolean beginLoading) {
        contentRequested = requested;
        if (!requested) return;
        if (contentTask.isFinished() && contentTask.getError() != null) {
            contentTask = createContentTask();
            beginLoading = true;
        }
        if (beginLoading && !contentTask.isStarted()) contentTask.start();
    }

    public boolean isInitialised() {
        return initialised;
    }

    void setInitialised() {
        initialised = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        contentTask.dispose();
    }

    private static Task createContentTask() {
        return new Task() {
            @Override
            protected void doStart() {
                done();
            }
        };
    }

    /** Which view of the landscape is shown: 0 the usual views, 1 a single view. */
    public static class SwipeController {
        private int viewMode;

        public int getViewMode() {
            return viewMode;
        }

        public void setViewMode(int value) {
            viewMode = value;
        }
    }
}
