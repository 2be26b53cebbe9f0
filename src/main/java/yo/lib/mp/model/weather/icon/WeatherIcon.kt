package yo.lib.mp.model.weather.icon

/** Weather icon codes as a weather icon picker returns them. */
object WeatherIcon {
    const val UNSUPPORTED = 0
    const val CLEAR = 1
    const val PRECIPITATION_CLOUD = 4
    const val THUNDERSTORM = 5
    const val THUNDERSTORM_CLOUD = 6
    const val RAIN = 7
    const val SNOW = 8

    fun isPrecipitation(icon: Int): Boolean = icon == RAIN || icon == SNOW || icon == PRECIPITATION_CLOUD || icon == THUNDERSTORM
}
