/*
 * Per-window model that builds a Location for the client item, plus a MomentModel over it. The
 * debug season and weather come from YoModel, and weather auto-update and live astro tracking are
 * switched on at construction. setPlay() toggles both together, and dispose() releases the moment
 * model before the location it was built on.
 */
package app.window

import core.DebugFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

class GlModel(clientItem: String) {
	val location = Location(YoModel.locationManager, clientItem)
	val momentModel = MomentModel(location, "main moment model")

	init {
		momentModel.day.setDebugSeasonId(YoModel.debugSeasonId)
		momentModel.weatherController.setDebugWeather(YoModel.debugWeather)
		setWeatherAutoUpdate(true)
		momentModel.astro.setLiveTracking(true)
	}

	fun dispose() {
		momentModel.dispose()
		location.dispose()
	}

	/**
	 * Play runs while the window's content is shown: weather auto-update and live astro tracking
	 * stop while it is stopped.
	 */
	fun setPlay(value: Boolean) {
		setWeatherAutoUpdate(value)
		momentModel.astro.setLiveTracking(value)
	}

	fun setWeatherAutoUpdate(value: Boolean) {
		// When the debug flag is set, auto-update stays off for both current weather and forecast,
		// whatever value is passed.
		val value2 = value && !DebugFlags.disableWeatherAutoUpdate
		val weather = location.weather
		weather.current.setAutoUpdate(value2)
		weather.forecast.setAutoUpdate(value2)
	}
}
