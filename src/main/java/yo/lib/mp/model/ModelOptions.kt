package yo.lib.mp.model

import yo.lib.mp.model.repository.Options

/** Model settings kept in the options file. */
class ModelOptions {
    /** The geo location's city when the landscape organizer last opened, or null. */
    val landscapeOrganizerLastGeoLocationCityId: String?
        get() = Options.read.getJson().optJSONObject("landscapeOrganizer")
            ?.optString("lastGeoLocationCityId")?.takeIf { it.isNotEmpty() }
}
