// Stand-in for the maker's GL stage renderer: keeps its pause flag and stage model; renders nothing.
package render;

import cd.StageModel;

/** Renders a stage on the GL thread. The stand-in draws nothing. */
public class StageRenderer {
    private final StageModel stageModel = new StageModel();
    private boolean paused;
    private Object debugTarget;

    public StageModel getStageModel() {
        return stageModel;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    /** Where render statistics would be shown. */
    public void setDebugTarget(Object target) {
        debugTarget = target;
    }
}
