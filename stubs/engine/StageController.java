// Stand-in for the maker's stage controller: the landscape controller, the stage and time players; no drawing.
package engine;

import app.landscape2.LandscapeTrialController;
import app.preload.YoWindow;
import cd.LandscapeContext;
import gl.GlStage;
import h9.LandscapeController;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * Controls the stage of a window engine and the landscape shown on it. The landscape controller
 * is the window's {@link LandscapeTrialController}, made on first use (once the window's preload
 * has set up what it reads); the window's landscape view shows its landscape.
 */
public class StageController {
    private final GlStage stage;
    private final LandscapeContext context;
    private final YoWindow window;
    private LandscapeController landscapeController;
    private final TimeController timeController = new TimeController();
    private final Gl gl = new Gl();

    public StageController(GlStage stage, LandscapeContext context, YoWindow window) {
        this.stage = stage;
        this.context = context;
        this.window = window;
    }

    public LandscapeController landscapeController() {
        if (landscapeController == null) landscapeController = new LandscapeTrialController(window, context);
        return landscapeController;
    }

    public GlStage requireStage() {
        return stage;
    }

    /** Asks for the stage to be drawn again; the stand-in draws nothing. */
    public void invalidate() {
    }

    public TimeController getTimePlayer() {
        return timeController;
    }

    public TimeController getTimeController() {
        return timeController;
    }

    public Gl gl() {
        return gl;
    }

    /** What the GL side shows now. */
    public class Gl {
        /** The info of the landscape on show. */
        public LandscapeInfo getCurrentLandscapeInfo() {
            return landscapeController().landscape().getInfo();
        }
    }
}
