// Stand-in for the maker's rs.lib stage: the root of the display tree, with its UI manager and touches.
package rs.lib.mp.pixi;

import core.Action;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.thread.ThreadController;

/** The root of a display tree; everything added under it is on the stage. */
public class Stage extends Container {
    private final ThreadController threadController;
    private final UiManager uiManager = new UiManager();
    private final InteractionManager interactionManager = new InteractionManager();

    public Stage(ThreadController threadController) {
        this.threadController = threadController;
        setStage(this);
    }

    @Override
    public ThreadController getThreadController() {
        return threadController;
    }

    public UiManager getUiManager() { return uiManager; }

    public InteractionManager getInteractionManager() { return interactionManager; }

    /** The first child: the view the stage shows. */
    public DisplayObject getRoot() {
        return children.isEmpty() ? null : children.get(0);
    }

    public boolean isPortraitOrientation() {
        return getHeight() > getWidth();
    }

    /** Runs the runnable later on the stage thread. */
    public void post(Action runnable) {
        threadController.post(() -> {
            runnable.run();
            return null;
        });
    }
}
