package locationsearch

import permission.PermissionCallback
import rs.lib.mp.event.Signal
import search.LocationSearchResult
import viewmodel.ActivityTransitionState
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

/**
 * State and events of the location search; the host screen listens to its signals.
 */
class LocationSearchViewModel(private val homeSearch: Boolean, var isLocationPermissionGranted: Boolean) {
    /** The search wants to close; the value tells whether to animate. */
    val onHide = Signal<Boolean>()
    val onResult = Signal<LocationSearchResult>()
    val onOpenActivity = Signal<ActivityTransitionState>()
    val onPermissionRequest = Signal<PermissionDialogState>()
    val onOpened = Signal<Any>()
    val onClosed = Signal<Any>()
    val onToast = Signal<ToastState>()
    var query: String = ""
        private set

    fun isHomeSearch(): Boolean = homeSearch

    fun search(text: String) {
        query = text.trim()
    }

    /** The user picked [locationId] (or the current location with "#home"); its info is loaded first. */
    fun select(locationId: String) {
        val isHome = locationId == "#home"
        val id = if (isHome) locationId else LocationId.normalizeId(locationId)
        if (!isHome) LocationInfoDownloadTask(ServerLocationInfoRequest(id)).start()
        onResult.dispatch(LocationSearchResult(id, isHome, true, homeSearch && !isHome))
        onHide.dispatch(true)
    }

    /** Asks for location access to find the current location. */
    fun requestLocationPermission() {
        onPermissionRequest.dispatch(PermissionDialogState(PermissionCallback { grantResults ->
            isLocationPermissionGranted = grantResults.isNotEmpty() && grantResults[0] == 0
            if (isLocationPermissionGranted) select("#home")
        }))
    }

    /** Back from the system's location settings. */
    fun onLocationSettingsResult() {
        onToast.dispatch(ToastState("Location settings changed"))
    }

    /** Back from the location properties screen; [locationId] was edited there. */
    fun onLocationPropertiesResult(locationId: String?) {
        if (locationId != null) onResult.dispatch(LocationSearchResult(locationId, false, true, false))
    }

    fun onVoiceSearchResult(text: String) {
        search(text)
    }
}
