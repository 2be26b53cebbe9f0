/*
 * Sets location info on a LocationWeather and checks that current weather and the hourly forecast
 * fill in, and that setting null empties both.
 */
package yo.lib.mp.model.location.weather

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

@RunWith(RobolectricTestRunner::class)
class LocationWeatherTest {
    private val hour = 3_600_000L

    @Test
    fun locationGetsCurrentWeatherAndHourlyForecastAndNullClearsThem() {
        val w = LocationWeather()
        var changes = 0
        w.current.onChange.add { changes++ }
        // The info is read right after start(); setting it fires exactly one change on current
        // weather.
        w.setLocationInfo(LocationInfoDownloadTask(ServerLocationInfoRequest("lw-place")).apply { start() }.info)
        assertEquals(1, changes)
        assertNotNull(w.current.findWeather(System.currentTimeMillis()))
        val range = w.forecast.longTermGmtRange!!
        // A time 1 ms past hour 5 finds the entry starting at start + 5 h, so a lookup returns the
        // hour that contains the time.
        assertEquals(range.start + 5 * hour, w.forecast.findWeather(range.start + 5 * hour + 1)!!.time)
        // The range end is exclusive, and times before the start find nothing.
        assertNull(w.forecast.findWeather(range.end))
        assertNull(w.forecast.findWeather(range.start - 1))
        w.setLocationInfo(null)
        assertNull(w.current.findWeather(System.currentTimeMillis()))
        assertNull(w.forecast.longTermGmtRange)
    }
}
