// Stand-in for the maker's stage controller: the landscape controller, the stage and time players; no drawing.
package engine;

import app.header.LandscapeView;
import cd.LandscapeContext;
import gl.GlStage;
import h9.LandscapeController;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * Controls the stage of a window engine and the landscape shown on it. The landscape controller
 * is the window's landscape view's controller once the view is built; the engine's own before.
 */
public class StageController {
    private final GlStage stage;
    private final WindowEngine engine;
    private final LandscapeController landscapeController;
    private final TimeController timeController = new TimeController();
    private final Gl gl = new Gl();

    public StageController(GlStage stage, LandscapeContext context, WindowEngine engine) {
        this.stage = stage;
        this.engine = engine;
        this.landscapeController = new LandscapeController(context);
    }

    public LandscapeController landscapeController() {
        LandscapeView view = engine.getLandscapeView();
        return view != null ? view.getLandscapeController() : landscapeController;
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
