package landscape.organizer.ui

import android.content.Intent

/**
 * Contains values put into intent extras by [writeToIntent].
 */
class LandscapeOrganizerExtras {
    /**
     * Id of the selected landscape
     */
    var selectedLandscapeId: String? = null
    /**
     * Name of the landscape
     */
    var landscapeName: String? = null
    /**
     * true if the landscape was modified
     */
    var landscapeModified: Boolean = false
    /**
     * true if the selected landscape was unlocked
     */
    var landscapeUnlocked: Boolean = false

    var galleryAndCameraDiscovery: Boolean = false

    var selectionIndex: Int = 0

    var selectToGeoLocation: Boolean = false

    var extraFlag: Boolean = false

    var surpriseId: String? = null

    companion object {

    }

    /**
     * Keys must match what the receiver reads. "selectedLandscapeId" and
     * "extra_gallery_and_camera_buttons_discovery" are the same keys that
     * LandscapeOrganizerParams.fromArgs reads.
     */
    fun writeToIntent(intent: Intent) {
        intent.putExtra("selectedLandscapeId", selectedLandscapeId)
        intent.putExtra("extra_landscape_modified", landscapeModified)
        intent.putExtra("extra_landscape_name", landscapeName)
        intent.putExtra("extra_landscape_unlocked", landscapeUnlocked)
        intent.putExtra("extra_gallery_and_camera_buttons_discovery", galleryAndCameraDiscovery)
        intent.putExtra("extra_select_to_geo_location", selectToGeoLocation)
        intent.putExtra("extra_surprise_id", surpriseId)
    }
}
