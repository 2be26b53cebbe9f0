package yo.lib.mp.model.landscape;

import java.util.ArrayList;
import java.util.List;

import yo.lib.mp.model.landscape.ui.LandscapePropertiesUi;

/** A landscape's manifest: its name, views and optional UIs. */
public class LandscapeManifest {

    /** One entry of the surprise menu. */
    public static class SurpriseItem {
        public String id;
        public String label;
        public String emoji;
    }

    /** The surprise menu a landscape offers. */
    public static class SurpriseMenuUi {
        public final List<SurpriseItem> children = new ArrayList<>();
    }

    /** The manifest of one view of the landscape. */
    public static class ViewManifest {
        public boolean wantSky;
        public boolean wasSkyAutoMasked;
        /** The y level (landscape vector units) the HUD must not cover; -1 when none. */
        public int hudConflictLevel = -1;

        public int getHudConflictLevel() {
            return hudConflictLevel;
        }
    }

    private final String name;
    public LandscapePropertiesUi propertiesUi;
    public SurpriseMenuUi surpriseMenuUi;
    final ViewManifest defaultViewManifest = new ViewManifest();
    boolean premium;

    public LandscapeManifest(String name) {
        this.name = name;
    }

    public ViewManifest getDefaultView() {
        return defaultViewManifest;
    }

    public String getName() {
        return name;
    }
}
