/*
 * Finds or creates the landscape's info in LandscapeInfoCollection, fills its manifest only when
 * it has none, then calls apply() so listeners hear of it; built-in landscapes get their manifest
 * from the collection already, so they skip the load.
 */
package yo.lib.mp.model.landscape;

import rs.lib.mp.task.Task;
import yo.lib.mp.model.server.LandscapeCatalogue;

/** Gets a landscape's manifest from the landscape catalogue and puts it on the landscape's info. */
public class LandscapeManifestLoadTask extends Task {
    public final String landscapeId;

    public LandscapeManifestLoadTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    @Override
    protected void doStart() {
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            LandscapeInfoCollection.put(info);
        }
        if (!info.hasManifest) {
            loadManifest(info);
            info.apply();
        }
        done();
    }

    /**
     * Also used by LandscapeInfoCollection.get without apply(); it replaces any earlier manifest.
     */
    static void loadManifest(LandscapeInfo info) {
        LandscapeCatalogue.Answer a = LandscapeCatalogue.requestManifest(info.id);
        LandscapeManifest manifest = new LandscapeManifest(a.name);
        manifest.defaultViewManifest.wantSky = a.wantSky;
        manifest.defaultViewManifest.wasSkyAutoMasked = a.wasSkyAutoMasked;
        manifest.premium = a.premium;
        info.manifest = manifest;
        info.hasManifest = true;
    }
}
