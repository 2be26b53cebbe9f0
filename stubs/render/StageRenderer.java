// Stand-in for the maker's GL stage renderer: keeps its pause flag and stage model; runs the frame ticker; renders nothing.
package render;

import yo.lib.mp.gl.landscape.core.StageModel;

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

    /** Frames: the landscape context's ticker runs on the main looper while not paused. */
    public void setPaused(boolean value) {
        paused = value;
        if (stageModel.landscapeContext == null) return;
        if (value) stageModel.landscapeContext.ticker.stop(); else stageModel.landscapeContext.ticker.start();
    }

    /** Where render statistics would be shown. */
    public void setDebugTarget(Object target) {
        debugTarget = target;
    }
}
