package organizer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import landscape.organizer.ui.CurrentLandscapeSectionFragment
import landscape.organizer.ui.LandscapeOrganizerExtras
import landscape.organizer.ui.LandscapeOrganizerParams
import landscape.organizer.ui.LandscapeSelectionListener
import landscape.thumbnail.NativeThumbnailResolver
import landscapeui.LandscapeIcons
import rs.lib.mp.event.Signal
import viewmodel.CurrentLandscapeSectionState
import viewmodel.LandscapeAction
import viewmodel.LandscapeOrganizerViewModel
import viewmodel.LandscapeViewItem
import viewmodel.LandscapeViewModel
import viewmodel.LandscapeViewModelFactory
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * The landscape organizer. Its arguments are read with [LandscapeOrganizerParams.fromArgs]; it
 * shows the landscape they point at (a card's landscape, the selected one, or the one of the
 * organizer's location) in a [CurrentLandscapeSectionFragment]. Picking it posts a
 * [LandscapeOrganizerExtras] to the activity's [LandscapeOrganizerViewModel]. [readyEvent] is
 * dispatched once the section is in place.
 */
class LandscapeOrganizerFragment : Fragment(), LandscapeSelectionListener {
    val readyEvent = Signal<Fragment>()
    lateinit var params: LandscapeOrganizerParams
        private set
    private var item: LandscapeViewItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        // A fixed id, so the section restored after recreation finds its container again.
        view.id = R.id.fragment_placeholder
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val params = LandscapeOrganizerParams.fromArgs(arguments ?: Bundle())
        this.params = params
        val landscapeId = params.replyToCommentParams?.landscapeViewItem?.landscapeId
            ?: params.scrollToLandscape
            ?: params.selectedLandscapeId
            ?: YoModel.landscapeManager.resolveLandscapeIdForLocationId(params.locationInfo.id)
        val item = params.replyToCommentParams?.landscapeViewItem ?: LandscapeViewItem(CATEGORY_CURRENT, landscapeId).also {
            it.thumbnailUrl = if (LandscapeInfo.Companion.isRemote(landscapeId)) {
                LandscapeServer.resolvePhotoThumbnailUrl(Uri.parse(landscapeId).lastPathSegment ?: landscapeId)
            } else NativeThumbnailResolver.resolve(landscapeId)
        }
        // The geo location's city is recorded, so the next opening can tell a new geo location.
        if (params.geoLocationEnabled) YoModel.options.landscapeOrganizerLastGeoLocationCityId = params.locationInfo.id
        this.item = item
        val actions = listOf(LandscapeAction(LandscapeIcons.ACTION_OPEN, "Select", params.openEnabled))
        val viewModel = ViewModelProvider(this, LandscapeViewModelFactory.create()).get(LandscapeViewModel::class.java)
        viewModel.currentLandscape.value = CurrentLandscapeSectionState(
            item,
            CurrentLandscapeSectionState.Actions(params.openEnabled, CurrentLandscapeSectionState.ActionsState(actions))
        )
        val section = childFragmentManager.findFragmentById(view.id) as? CurrentLandscapeSectionFragment
            ?: CurrentLandscapeSectionFragment().also {
                childFragmentManager.beginTransaction().add(view.id, it).commitNow()
            }
        section.setListener(this)
        readyEvent.dispatch(this)
    }

    override fun onLandscapeSelected(id: Int) {
        if (id == LandscapeIcons.ACTION_OPEN) select()
    }

    override fun onCardTapped() {
        select()
    }

    private fun select() {
        val item = item ?: return
        val extras = LandscapeOrganizerExtras()
        extras.selectedLandscapeId = item.landscapeId
        extras.galleryAndCameraDiscovery = params.galleryAndCameraDiscovery
        extras.selectToGeoLocation = params.geoLocationEnabled
        ViewModelProvider(requireActivity(), LandscapeViewModelFactory.create())
            .get(LandscapeOrganizerViewModel::class.java)
            .select(extras)
    }

    companion object {
        private const val CATEGORY_CURRENT = "current"

        /** Opens the landscape at [uri] for editing in the sky eraser; the result comes back with [requestCode]. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun openForEdit(fragment: Fragment, uri: android.net.Uri, requestCode: Int, args: Bundle) {
            val intent = android.content.Intent(fragment.requireContext(), yo.skyeraser.activity.SkyEraserActivity::class.java)
            intent.data = uri
            intent.putExtras(args)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
