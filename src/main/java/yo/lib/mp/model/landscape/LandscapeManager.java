package yo.lib.mp.model.landscape;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * Which landscape a location shows: the one chosen for its city, else the default. "#random"
 * stands for the random controller's current pick.
 */
public class LandscapeManager {
    public static final String DEFAULT_LANDSCAPE_ID = NativeLandscapeIds.VILLAGE;

    private final RandomLandscapeController randomController = new RandomLandscapeController();

    public RandomLandscapeController getRandomController() {
        return randomController;
    }

    /** Loads the built-in landscape infos through the repository's loader, when set. */
    public void start() {
        LandscapeRepository repo = YoModel.landscapeRepo;
        if (repo.loadNativeLandscapeInfos != null) {
            repo.loadNativeLandscapeInfos.invoke();
        }
    }

    /** The landscape chosen for the location's city, or null for an unknown location. */
    public String findLandscapeIdForLocationId(String locationId) {
        if (locationId == null) return null;
        LocationInfo info = LocationInfoCollection.get(YoModel.INSTANCE.getLocationManager().resolveCityId(locationId));
        if (info == null) return null;
        // A location with no landscape of its own shows the default one.
        return info.getLandscapeId() == null ? DEFAULT_LANDSCAPE_ID : info.getLandscapeId();
    }

    /** The concrete landscape an id stands for; null for a null id. */
    public String resolveLandscapeIdOrNull(String landscapeId) {
        if (landscapeId == null) return null;
        if (RandomLandscapeController.RANDOM_ID.equals(landscapeId)) return randomController.getCurrentId();
        return landscapeId;
    }

    /** The concrete landscape an id stands for; the default for a null id. */
    public String resolveLandscapeId(String landscapeId) {
        String id = resolveLandscapeIdOrNull(landscapeId);
        return id == null ? DEFAULT_LANDSCAPE_ID : id;
    }

    public String resolveLandscapeIdForLocationId(String locationId) {
        return resolveLandscapeId(findLandscapeIdForLocationId(locationId));
    }
}
