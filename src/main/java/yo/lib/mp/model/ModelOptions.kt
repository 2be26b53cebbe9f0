package yo.lib.mp.model

import org.json.JSONObject
import yo.lib.mp.model.repository.Options

/** Model settings kept in the options file. */
class ModelOptions {
    /** The geo location's city when the landscape organizer last opened, or null. */
    var landscapeOrganizerLastGeoLocationCityId: String?
        get() = Options.read.getJson().optJSONObject("landscapeOrganizer")
            ?.optString("lastGeoLocationCityId")?.takeIf { it.isNotEmpty() }
        set(value) {
            Options.write.getJson().put("landscapeOrganizer", JSONObject().put("lastGeoLocationCityId", value))
            Options.write.invalidate()
            Options.write.apply()
        }
}
