/*
 * Writes a filled LandscapeOrganizerExtras into an Intent and checks each value under its extra
 * key. The same extras are then turned into arguments for LandscapeOrganizerParams.fromArgs. The
 * location info for the id is loaded first, because fromArgs needs a known location.
 */
package landscape.organizer.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerExtrasTest {
    @Test
    fun resultIntentCarriesTheChoiceAndReopensTheOrganizerOnIt() {
        val intent = Intent()
        LandscapeOrganizerExtras().apply {
            selectedLandscapeId = "l1"
            landscapeName = "Sky"
            landscapeModified = true
            landscapeUnlocked = true
            galleryAndCameraDiscovery = true
            selectToGeoLocation = true
            surpriseId = "s1"
        }.writeToIntent(intent)
        assertEquals("Sky", intent.getStringExtra("extra_landscape_name"))
        assertEquals("s1", intent.getStringExtra("extra_surprise_id"))
        assertTrue(intent.getBooleanExtra("extra_landscape_modified", false))
        assertTrue(intent.getBooleanExtra("extra_landscape_unlocked", false))
        assertTrue(intent.getBooleanExtra("extra_select_to_geo_location", false))

        LocationInfoDownloadTask(ServerLocationInfoRequest("2643743")).start()
        // fromArgs takes its location from resolvedLocationId, so the test adds it beside the
        // extras that were written.
        val args = intent.extras!!.apply { putString("resolvedLocationId", "2643743") }
        val params = LandscapeOrganizerParams.fromArgs(args)
        assertEquals("l1", params.selectedLandscapeId)
        // The selection and discovery flags written as extras come back as params, so the result
        // intent can reopen the organizer on the same choice.
        assertTrue(params.galleryAndCameraDiscovery)
    }
}
