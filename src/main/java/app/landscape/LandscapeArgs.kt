/*
 * Packs the arguments for opening a landscape card into an ArgsBundle, storing each parameter
 * under a fixed string key.
 */
package app.landscape

import android.os.Parcelable

import args.ArgsBundle

object LandscapeArgs {
    fun buildArgs(
        locationId: String,
        isGeoLocation: Boolean,
        landscapeItem: Parcelable,
        scrollToComments: Boolean = false,
        bindingType: Int = 1,
        commentHex: String? = null
    ): ArgsBundle {
        return ArgsBundle().apply {
            putString("locationId", locationId)
            putBoolean("isGeoLocation", isGeoLocation)
            putInt("bindingType", bindingType)
            putParcelable("item", landscapeItem)
            // The commentHex key is written only when a value is given, so it is absent rather
            // than null.
            commentHex?.let { putString("commentHex", it) }
            putBoolean("scrollToComments", scrollToComments)
        }
    }
}
