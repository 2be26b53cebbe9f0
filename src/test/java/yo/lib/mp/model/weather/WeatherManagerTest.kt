/*
 * Checks the weather manager's cache with explicit clock values: load reuses a record within its
 * lifetime and downloads again after that, and getRecord returns null once a record has expired.
 * Current and forecast records are kept apart per location, and a forced load replaces a fresh
 * record. Each test uses its own location id, so records cached by other tests don't interfere.
 */
package yo.lib.mp.model.weather

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.weather.WeatherManager.CURRENT
import yo.lib.mp.model.weather.WeatherManager.CURRENT_LIFETIME_MS
import yo.lib.mp.model.weather.WeatherManager.FORECAST
import yo.lib.mp.model.weather.WeatherManager.FORECAST_LIFETIME_MS

@RunWith(RobolectricTestRunner::class)
class WeatherManagerTest {
    /**
     * A fixed time that is not on a whole hour, so the forecast start can be seen rounding down.
     */
    private val t0 = 1_700_000_123_456L

    private fun info(id: String) = LocationInfoDownloadTask(ServerLocationInfoRequest(id)).apply { start() }.info!!

    @Test
    fun currentWeatherIsReusedForTwentyMinutesThenDownloadedAgain() {
        val loc = info("wm-current")
        val first = WeatherManager.load(loc, CURRENT, false, t0)
        // The lifetime bound is inclusive: at exactly t0 + CURRENT_LIFETIME_MS the same record
        // comes back.
        assertSame(first, WeatherManager.load(loc, CURRENT, false, t0 + CURRENT_LIFETIME_MS))
        // One ms later the record has expired, and the next load gets that time as its download
        // time.
        assertNull(WeatherManager.getRecord(loc.id, CURRENT, t0 + CURRENT_LIFETIME_MS + 1))
        val next = WeatherManager.load(loc, CURRENT, false, t0 + CURRENT_LIFETIME_MS + 1)
        assertNotSame(first, next)
        assertEquals(t0 + CURRENT_LIFETIME_MS + 1, next.downloadGmt)
    }

    @Test
    fun forecastLivesThreeHoursAndHasTenDaysOfHoursFromTheHour() {
        val loc = info("wm-forecast")
        val r = WeatherManager.load(loc, FORECAST, false, t0)
        // 240 hourly entries make ten days of 24 hours.
        assertEquals(240, r.hours.size)
        // The start is t0 minus its remainder modulo 3,600,000, so it falls on the whole hour, and
        // entries are 3,600,000 ms apart.
        assertEquals(t0 - t0 % 3_600_000L, r.startGmt)
        assertEquals(r.startGmt + 3_600_000L, r.hours[1].time)
        assertSame(r, WeatherManager.getRecord(loc.id, FORECAST, t0 + FORECAST_LIFETIME_MS))
        assertNull(WeatherManager.getRecord(loc.id, FORECAST, t0 + FORECAST_LIFETIME_MS + 1))
        // Loading the forecast creates no current record for the same location.
        assertNull(WeatherManager.getRecord(loc.id, CURRENT, t0))
    }

    @Test
    fun forcedLoadReplacesFreshCache() {
        val loc = info("wm-force")
        val first = WeatherManager.load(loc, CURRENT, false, t0)
        // force=true downloads again although the first record is only 1 ms old, and the cache
        // then returns the new record.
        val forced = WeatherManager.load(loc, CURRENT, true, t0 + 1)
        assertNotSame(first, forced)
        assertSame(forced, WeatherManager.getRecord(loc.id, CURRENT, t0 + 2))
    }
}
