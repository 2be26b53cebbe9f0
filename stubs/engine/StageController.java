// Stand-in for the maker's stage controller: the landscape controller, the stage and time players; no drawing.
package engine;

import app.header.LandscapeView;
import yo.lib.mp.gl.landscape.core.LandscapeContext;
import gl.GlStage;
import yo.lib.mp.gl.landscape.core.LandscapeController;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * Controls the stage of a window engine and the landscape shown on it. The landscape controller
 * is the window's landscape view's; a window that builds no view (the TV's) sets its own. Either
 * is there before the window attaches the engine.
 */
public class StageController {
    private final GlStage stage;
    private final LandscapeContext context;
    private final WindowEngine engine;
    private LandscapeController landscapeController;
    private final TimeController timeController = new TimeController();
    private final Gl gl = new Gl();

    public StageController(GlStage stage, LandscapeContext context, WindowEngine engine) {
        this.stage = stage;
        this.context = context;
        this.engine = engine;
    }

    public LandscapeController landscapeController() {
        LandscapeView view = engine.getLandscapeView();
        return view != null ? view.getLandscapeController() : landscapeController;
    }

    /** Sets the landscape controller of a window that builds no landscape view. */
    public void setLandscapeController(LandscapeController controller) {
        landscapeController = controller;
    }

    /** The landscape context the window's landscapes open in. */
    public LandscapeContext getContext() {
        return context;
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
