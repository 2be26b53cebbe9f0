package yo.lib.mp.model

import remoteconfig.RemoteConfig
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.landscape.LandscapeRepository
import yo.lib.mp.model.landscape.RandomLandscapeController
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.weather.MomentWeather

/**
 * The app's model: edition and store (set by the host at start), licence, locations, landscapes,
 * remote config, options and ads. One per process.
 */
object YoModel {
    @JvmField
    var edition: Edition = Edition.FREE

    @JvmField
    var store: Store = Store.PLAY_STORE

    /** Store links are avoided where the store forbids them. */
    val avoidStoreLinking: Boolean
        get() = store == Store.HUAWEI

    val licenseManager = LicenseManager()

    val locationManager: LocationManager by lazy { LocationManager() }

    @JvmField
    val ad = YoAdvertisingModel()

    @JvmField
    val landscapeRepo = LandscapeRepository()

    lateinit var landscapeManager: LandscapeManager

    lateinit var randomLandscapeController: RandomLandscapeController

    lateinit var remoteConfig: RemoteConfig

    lateinit var options: ModelOptions

    /** A weather that replaces the loaded one (debug builds). */
    @JvmField
    var debugWeather: MomentWeather? = null

    /** A season forced on the landscape (debug builds). */
    @JvmField
    var debugSeasonId: String? = null

    @JvmStatic
    fun isFree(): Boolean = licenseManager.isFree

    /** Starts the model once the host has loaded. */
    @JvmStatic
    fun start() {
        locationManager.apply()
    }
}
