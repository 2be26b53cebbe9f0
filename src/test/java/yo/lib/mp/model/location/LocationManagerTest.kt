/*
 * Covers how the location manager resolves ids, reports selection changes and keeps its state.
 * Change events arrive on onChange as deltas, which the test collects; a selection reaches
 * listeners only when apply runs. A second manager built after apply reads the same home, geo flag
 * and selection, and a district's landscape choice ends up stored on its city.
 */
package yo.lib.mp.model.location

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.DeltaEvent
import yo.lib.mp.model.server.LocationInfoServer

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val m = LocationManager()
    private val deltas = ArrayList<LocationDelta>()

    init {
        // Each change event must carry a LocationDelta; the casts fail the test otherwise.
        m.onChange.add { deltas += (it as DeltaEvent).delta as LocationDelta }
    }

    /**
     * The result of require is asserted non-null, so an id without info fails at once.
     */
    private fun info(id: String) = LocationInfoDownloadTask.require(id)!!

    @Test
    fun homeIsTheGeoLocationWhenEnabledAndKnownElseTheFixedHome() {
        m.setFixedHomeId("2988507")
        m.setGeoLocationEnabled(false)
        m.geoLocationInfo.locationId = "524901"
        // With geo location off, #home gives the fixed home even though a geo id is known; with it
        // on, the geo id wins, and a null geo id falls back to the fixed home.
        assertEquals("2988507", m.resolveId("#home"))
        m.setGeoLocationEnabled(true)
        assertEquals("524901", m.resolveId("#home"))
        m.geoLocationInfo.locationId = null
        assertEquals("2988507", m.resolveId("#home"))
        // An id with the gn: prefix resolves to the part after it.
        assertEquals("123", m.resolveId("gn:123"))
    }

    @Test
    fun selectionChangeIsReportedOnceOnApply() {
        m.selectLocation("2643743")
        m.apply()
        deltas.clear()
        m.selectLocation("5128581")
        // selectLocation alone reports nothing; the delta comes on apply, flagged selected.
        assertTrue(deltas.isEmpty())
        m.apply()
        assertEquals(1, deltas.size)
        assertTrue(deltas[0].selected)
        // Selecting the same id again and applying adds no delta.
        m.selectLocation("5128581")
        m.apply()
        assertEquals(1, deltas.size)
        // Selecting #home stores the alias itself and keeps the last concrete id as the recent
        // location.
        m.selectLocation("#home")
        assertEquals("#home", m.selectedId)
        assertEquals("5128581", m.recentLocation)
    }

    @Test
    fun appliedStateIsReadByANewManager() {
        m.setFixedHomeId("1850147")
        m.setGeoLocationEnabled(true)
        m.selectLocation("2147714")
        m.apply()
        val again = LocationManager()
        assertEquals("2147714", again.selectedId)
        assertEquals("1850147", again.fixedHomeId)
        assertTrue(again.isGeoLocationEnabled)
        assertEquals("2147714", again.recentLocation)
    }

    @Test
    fun selectedDistrictsLandscapeIsSetOnItsCityAndSaved() {
        // Creates info for both ids, then points the district at the city.
        info("lm-city")
        info("lm-district").serverInfo.cityId = "lm-city"
        assertEquals("lm-city", m.resolveCityId("lm-district"))
        m.selectLocation("lm-district")
        m.mainSelectLandscape("lm-landscape")
        // The district's own info gets no landscape; a new LocationInfo built from the city's
        // server info carries the choice, so it was saved on the city.
        assertNull(info("lm-district").landscapeId)
        assertEquals("lm-landscape", LocationInfo(LocationInfoServer.requestInfo("lm-city")).landscapeId)
    }
}
