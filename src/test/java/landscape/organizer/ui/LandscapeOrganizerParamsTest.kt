/*
 * Builds LandscapeOrganizerParams from argument bundles against the process-wide location manager
 * and options JSON. info() loads a location's info by id. lastGeoCity() stores the city the
 * organizer last recorded for geolocation. reset() clears geolocation and that record after each
 * test, so neither carries into the next. Covers defaults for empty args, parcelled card args,
 * district-to-city resolution, the unknown-location error and when a geolocated home counts as
 * new.
 */
package landscape.organizer.ui

import android.os.Bundle
import android.os.Parcel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.repository.Options

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerParamsTest {
    private val lm get() = YoModel.locationManager

    /**
     * info is read right after start(), so the !! fails the test if the task has not set it by
     * then.
     */
    private fun info(id: String) = LocationInfoDownloadTask(ServerLocationInfoRequest(id)).apply { start() }.info!!

    /**
     * Replaces the whole landscapeOrganizer object, so any other keys under it are dropped.
     */
    private fun lastGeoCity(id: String) =
        Options.read.getJson().put("landscapeOrganizer", JSONObject().put("lastGeoLocationCityId", id))

    @After
    fun reset() {
        lm.geoLocationInfo.locationId = null
        lm.setGeoLocationEnabled(false)
        lm.apply()
        Options.read.getJson().remove("landscapeOrganizer")
    }

    @Test
    fun emptyArgsOpenTheSelectedLocationWithDefaults() {
        info("2988507")
        lm.selectLocation("2988507")
        lm.apply()
        // With no resolvedLocationId the selected location is used, and open and camera default to
        // on while geolocation stays off.
        val p = LandscapeOrganizerParams.fromArgs(Bundle())
        assertEquals("2988507", p.locationInfo.id)
        assertTrue(p.openEnabled)
        assertTrue(p.cameraEnabled)
        assertFalse(p.geoLocationEnabled)
    }

    @Test
    fun cardArgsSurviveParcelling() {
        info("2643743")
        val item = LandscapeViewItem("c", "https://example.com/l/5")
        val args = Bundle().apply {
            putString("resolvedLocationId", "2643743")
            putString("extra_scroll_to_landscape", item.landscapeId)
            putBoolean("extra_scroll_to_middle", true)
            putParcelable("reply_to_comment_params", SelectedLandscapeParcel("42", item))
        }
        // Writing and reading the bundle through a rewound Parcel forces real marshalling. The
        // class loader is needed to rebuild SelectedLandscapeParcel.
        val parcel = Parcel.obtain().apply { writeBundle(args); setDataPosition(0) }
        val p = LandscapeOrganizerParams.fromArgs(parcel.readBundle(javaClass.classLoader)!!)
        assertEquals(item.landscapeId, p.scrollToLandscape)
        assertTrue(p.scrollToMiddle)
        assertEquals("42", p.replyToCommentParams!!.selectedLandscapeId)
        assertEquals(item, p.replyToCommentParams!!.landscapeViewItem)
    }

    @Test
    fun districtOpensItsCityAndUnknownLocationIsAnError() {
        info("lop-city")
        // The district's server info names a city, and fromArgs opens that city instead of the
        // district.
        info("lop-district").serverInfo.cityId = "lop-city"
        val p = LandscapeOrganizerParams.fromArgs(Bundle().apply { putString("resolvedLocationId", "lop-district") })
        assertEquals("lop-city", p.locationInfo.id)
        // An id with no loaded info is refused with IllegalStateException rather than opening an
        // empty organizer.
        assertThrows(IllegalStateException::class.java) {
            LandscapeOrganizerParams.fromArgs(Bundle().apply { putString("resolvedLocationId", "lop-unknown") })
        }
    }

    @Test
    fun geoHomeIsNewOnlyWhenItsCityDiffersFromTheStoredOne() {
        info("lop-geo")
        lm.geoLocationInfo.locationId = "lop-geo"
        lm.setGeoLocationEnabled(true)
        lm.selectLocation("#home")
        lm.apply()
        val fresh = LandscapeOrganizerParams.fromArgs(Bundle())
        assertEquals("lop-geo", fresh.locationInfo.id)
        assertTrue(fresh.geoLocationEnabled)
        // With no city recorded, the first geolocated opening is not counted as a move.
        assertFalse(fresh.newGeoLocation)
        lastGeoCity("lop-old")
        val moved = LandscapeOrganizerParams.fromArgs(Bundle())
        // A recorded city different from the geolocated one marks the location as new; recording
        // the same city clears it again.
        assertTrue(moved.newGeoLocation)
        lastGeoCity("lop-geo")
        assertFalse(LandscapeOrganizerParams.fromArgs(Bundle()).newGeoLocation)
        // moved and fresh differ only in newGeoLocation, so that flag does not count as a
        // difference.
        assertFalse(moved.isDifferentFrom(fresh))
        // Selection mode turns geolocation off, and that change does count as a difference.
        val selecting = LandscapeOrganizerParams.fromArgs(Bundle().apply { putBoolean("extra_landscape_selection_mode", true) })
        assertFalse(selecting.geoLocationEnabled)
        assertTrue(selecting.isDifferentFrom(fresh))
    }
}
