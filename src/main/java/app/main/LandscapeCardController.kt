/*
 * Opens the landscape organizer scrolled to one landscape, shown as a card and optionally tied to
 * a parent comment id. Each public entry point stores the landscape id and parent id in the two
 * fields, and a new call overwrites them. openCard then builds a card item from those fields and
 * passes a Bundle to the organizer controller. openFromUrl and openFromUrlWithComment first turn a
 * link into an id through LandscapeUrlParser.
 */
package app.main

import android.net.Uri
import android.os.Bundle
import core.Analytics
import viewmodel.LandscapeViewItem
import landscape.organizer.ui.SelectedLandscapeParcel
import landscape.thumbnail.NativeThumbnailResolver
import core.AnalyticsEvents
import core.Log
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer

class LandscapeCardController(var landscapeOrganizerController: LandscapeOrganizerController) {
    private var landscapeId = "http://landscape.example/l/634"
    private var parentId: String? = "parent 1"

    private fun openCard() {
        val cardItem = createCardItem(landscapeId)
        val bundle = Bundle()
        val selectedLandscapeParcel = SelectedLandscapeParcel(
            parentId,
            cardItem
        )
        // The bundle tells the organizer which landscape to scroll to and asks for it to be
        // centered. The parcel carries parentId and the card item under the
        // reply_to_comment_params key.
        bundle.apply {
            putString("extra_scroll_to_landscape", landscapeId)
            putBoolean("extra_scroll_to_middle", true)
            putParcelable("reply_to_comment_params", selectedLandscapeParcel)
        }
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, hashMapOf("name" to "view_landscape_card_open_landscape"))
        landscapeOrganizerController.open(bundle, null)
    }

    fun openLandscapeCard(landscapeId: String, commentId: String?) {
        Log.log("LandscapeCardController", "openLandscapeCard: $landscapeId, comment=$commentId")
        this.landscapeId = landscapeId
        parentId = commentId
        openCard()
    }

    fun openFromUrl(url: String) {
        val landscapeId = LandscapeUrlParser.getLandscapeId(url)
        openLandscapeCard(landscapeId, null)
    }

    fun openFromUrlWithComment(url: String) {
        val info = LandscapeUrlParser.parseLandscapeUrl(url)
        openLandscapeCard(info.landscapeUri, info.commentId)
    }

    /**
     * shortId is the id's last path segment, or the whole id when it has none. The thumbnail comes
     * from the server for remote ids, using shortId, so a URL ending in /57 asks the server for
     * 57. Native ids use the native resolver, and any other id gets a null thumbnail.
     */
    private fun createCardItem(landscapeId: String): LandscapeViewItem {
        val item = LandscapeViewItem(
            "some other category",
            landscapeId
        )
        item.setCardMode(true)
        val uri = Uri.parse(landscapeId)
        val id = uri.lastPathSegment
        item.shortId = id ?: landscapeId
        item.thumbnailUrl =
            if (LandscapeInfo.Companion.isRemote(landscapeId)) LandscapeServer.resolvePhotoThumbnailUrl(
                item.shortId
            ) else if (LandscapeInfo.Companion.isNative(landscapeId)) NativeThumbnailResolver.resolve(landscapeId) else null
        return item
    }
}
