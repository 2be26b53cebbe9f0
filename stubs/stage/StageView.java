// Stand-in for the maker's stage view: the engine's screen object; state listeners and the location indicator.
package stage;

import app.header.LandscapeView;
import yo.lib.mp.gl.landscape.core.LandscapeContext;
import engine.StageController;
import engine.WindowEngine;
import java.util.ArrayList;
import rs.lib.mp.pixi.Stage;

/**
 * The screen of a window engine: its stage, its controller, the app's landscape view and the
 * landscape context, the location indicator, and listeners told when the stage state (paused or
 * running) changes.
 */
public class StageView {
    /** Told when the stage is paused or resumed. */
    public interface StateListener {
        void onStateChange(boolean force);
    }

    private final WindowEngine engine;
    private final Stage stage;
    private final StageController controller;
    private final LocationIndicator locationIndicator = new LocationIndicator();
    private final ArrayList<StateListener> stateListeners = new ArrayList<>();

    public StageView(WindowEngine engine, Stage stage, StageController controller) {
        this.engine = engine;
        this.stage = stage;
        this.controller = controller;
    }

    public Stage getStage() {
        return stage;
    }

    public StageController getController() {
        return controller;
    }

    /** The app's landscape view on the stage, or null while there is none. */
    public LandscapeView getLandscapeView() {
        return engine.getLandscapeView();
    }

    public LandscapeContext getLandscapeContext() {
        return controller.getContext();
    }

    public LocationIndicator locationIndicator() {
        return locationIndicator;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /** Shows which location is being opened. */
    public static class LocationIndicator {
        private String locationId;

        /** The location shown, or null. */
        public String getLocationId() {
            return locationId;
        }

        public void reset() {
            locationId = null;
        }

        public void show(String locationId) {
            this.locationId = locationId;
        }
    }
}
