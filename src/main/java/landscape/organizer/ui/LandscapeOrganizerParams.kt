/*
 * Builds the landscape organizer's parameters from an arguments Bundle and works out which
 * location it shows. fromArgs reads each key with its default and then calls resolveLocation,
 * which needs resolvedLocationId to be read first. It then derives the geo-location flags from the
 * location manager and the saved options. locationInfo is set only by resolveLocation, so
 * isDifferentFrom needs both objects to have gone through it.
 */
package landscape.organizer.ui

import android.os.Bundle
import core.Log
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

class LandscapeOrganizerParams {
    var locationId: String? = null
    var selectedLandscapeId: String? = null
    /**
     * When present, this id is looked up directly instead of resolving the manager's selected
     * location.
     */
    var resolvedLocationId: String? = null
    lateinit var locationInfo: LocationInfo
    var geoLocationEnabled = false
    var landscapeSelectionMode = false
    var newGeoLocation = false
    var cameraEnabled = false
    var galleryAndCameraDiscovery = false
    var openEnabled = false
    var replyToCommentParams: SelectedLandscapeParcel? = null
    var scrollToLandscape: String? = null
    var scrollToMiddle: Boolean = false

    /**
     * Uses resolvedLocationId if it is set, otherwise the manager's selected id after resolveId.
     * It throws IllegalStateException when no LocationInfo is found. If that location's serverInfo
     * has a cityId, the city's info is stored in its place.
     */
    private fun resolveLocation() {
        Log.record("this.resolvedLocationId", this.resolvedLocationId)
        val resolvedLocationId = this.resolvedLocationId
        val location = (if (resolvedLocationId == null) {
            val locationManager = YoModel.locationManager
            val selectedLocationId = locationManager.selectedId
            val resolvedId = locationManager.resolveId(selectedLocationId)
            Log.record("selectedLocationId", selectedLocationId)
            Log.record("resolvedLocationId", resolvedId)
            LocationInfoCollection.getOrNull(resolvedId)
        } else {
            LocationInfoCollection.getOrNull(resolvedLocationId)
        }) ?: error("LocationInfo is null")
        val cityId = location.serverInfo.cityId
        this.locationInfo = if (cityId != null) LocationInfoCollection.get(cityId) else location
    }

    /**
     * Only the location id and the geo-location flag are compared; all other fields are ignored.
     */
    fun isDifferentFrom(other: LandscapeOrganizerParams): Boolean {
        return this.locationInfo.id != other.locationInfo.id
                || this.geoLocationEnabled != other.geoLocationEnabled
    }

    companion object {
        fun fromArgs(args: Bundle): LandscapeOrganizerParams {
            val params = LandscapeOrganizerParams()
            params.scrollToLandscape = args.getString("extra_scroll_to_landscape", null)
            params.scrollToMiddle = args.getBoolean("extra_scroll_to_middle", false)
            params.locationId = args.getString("locationId")
            params.resolvedLocationId = args.getString("resolvedLocationId")
            params.selectedLandscapeId = args.getString("selectedLandscapeId")
            // openEnabled and cameraEnabled default to true when their keys are missing.
            params.openEnabled = args.getBoolean("openEnabled", true)
            params.cameraEnabled = args.getBoolean("extra_open_camera_enabled", true)
            params.galleryAndCameraDiscovery = args.getBoolean("extra_gallery_and_camera_buttons_discovery", false)

            params.resolveLocation()
            val yoModel = YoModel
            val locationManager = yoModel.locationManager
            params.landscapeSelectionMode = args.getBoolean("extra_landscape_selection_mode", false)
            // Geo-location is on only outside selection mode, when the selected id is "#home" and
            // the manager has geo-location enabled; otherwise newGeoLocation stays false.
            if (!params.landscapeSelectionMode) {
                params.geoLocationEnabled = "#home" == locationManager.selectedId &&
                        locationManager.isGeoLocationEnabled
            }
            if (params.geoLocationEnabled) {
                val geoLocationInfo = locationManager.geoLocationInfo
                val geoLocationId = geoLocationInfo.locationId
                val geoLocationCityId = if (geoLocationId != null) {
                    locationManager.resolveCityIdOrNull(geoLocationId)
                } else null
                val lastGeoLocationCityId = yoModel.options.landscapeOrganizerLastGeoLocationCityId
                // If the stored last city is "A" and the current geo-location resolves to "B",
                // this is true. It is false when no last city is stored. A null geoLocationId
                // gives a null city, so any stored city makes it true.
                params.newGeoLocation = (lastGeoLocationCityId != null
                        && (lastGeoLocationCityId != geoLocationCityId))
                Log.info(
                    "LandscapeOrganizerParams.init(), " +
                            "lastCityId=${lastGeoLocationCityId}" +
                            ", geoLocationId=${geoLocationId}" +
                            ", myIsNewGeoLocation=${params.newGeoLocation}"
                )
            }

            // Stays null when the key is missing.
            params.replyToCommentParams = args.getParcelable("reply_to_comment_params")
            Log.debug(
                "LandscapeOrganizerParams", "fromArgs: selectedId=${params.selectedLandscapeId}" +
                        ", scrollToLandscape=${params.scrollToLandscape}" +
                        ", discovery=${params.galleryAndCameraDiscovery}"
            )
            return params
        }
    }
}
