package landscape.organizer.ui

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.main.MainFragment
import landscapeui.LandscapeIcons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import organizer.LandscapeOrganizerFragment
import app.AppStart
import viewmodel.CurrentLandscapeSectionState
import viewmodel.LandscapeAction
import viewmodel.LandscapeOrganizerViewModel
import viewmodel.LandscapeViewModel
import viewmodel.LandscapeViewModelFactory
import yo.app.R

/** The organizer's current-landscape section, opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class CurrentLandscapeSectionFragmentTest {
    private lateinit var main: MainFragment
    private lateinit var organizer: LandscapeOrganizerFragment
    private lateinit var section: CurrentLandscapeSectionFragment

    private fun open() {
        main = AppStart.fragment(AppStart.start())
        main.landscapeOrganizerController.open(null, null)
        AppStart.idle()
        organizer = main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        section = organizer.childFragmentManager.fragments.filterIsInstance<CurrentLandscapeSectionFragment>().first()
    }

    private val viewModel get() = ViewModelProvider(organizer, LandscapeViewModelFactory.create()).get(LandscapeViewModel::class.java)

    private fun shownLandscapeId() = viewModel.currentLandscape.value!!.landscapeViewItem!!.landscapeId

    private fun pickedLandscapeId() = ViewModelProvider(main.requireActivity(), LandscapeViewModelFactory.create())
        .get(LandscapeOrganizerViewModel::class.java).selectionResult.value?.selectedLandscapeId

    private fun view(id: Int) = section.requireView().findViewById<View>(id)!!

    @Test
    fun bindShowsCardAndOneButtonWhoseTapPicksTheLandscape() {
        open()
        val cardSize = section.resources.getDimensionPixelSize(R.dimen.card_size)
        assertEquals(cardSize, view(R.id.icon).layoutParams.width)
        assertEquals(cardSize, view(R.id.icon).layoutParams.height)
        val buttons = view(R.id.buttons) as ViewGroup
        assertEquals(View.VISIBLE, buttons.visibility)
        assertEquals(1, buttons.childCount)
        assertEquals(LandscapeIcons.ACTION_OPEN, buttons.getChildAt(0).id)
        assertEquals(View.INVISIBLE, view(R.id.menu).visibility)
        assertNull(pickedLandscapeId())
        buttons.getChildAt(0).performClick()
        assertEquals(shownLandscapeId(), pickedLandscapeId())
    }

    @Test
    fun cardTapPicksTheLandscape() {
        open()
        view(R.id.card).performClick()
        assertEquals(shownLandscapeId(), pickedLandscapeId())
    }

    @Test
    fun newStateShowsAtMostThreeButtonsAndTheRestInTheOverflowChoice() {
        open()
        val item = viewModel.currentLandscape.value!!.landscapeViewItem
        val actions = listOf(
            LandscapeAction(LandscapeIcons.ACTION_SURPRISE, "Surprise", true),
            LandscapeAction(LandscapeIcons.ACTION_SHARE, "Share", true),
            LandscapeAction(LandscapeIcons.ACTION_PROPERTIES, "Properties", true),
            LandscapeAction(8, "Fourth", true),
            LandscapeAction(LandscapeIcons.ACTION_OPEN, "Select", false)
        )
        viewModel.currentLandscape.value = CurrentLandscapeSectionState(
            item, CurrentLandscapeSectionState.Actions(true, CurrentLandscapeSectionState.ActionsState(actions))
        )
        val buttons = view(R.id.buttons) as ViewGroup
        assertEquals(listOf(LandscapeIcons.ACTION_SURPRISE, LandscapeIcons.ACTION_SHARE, LandscapeIcons.ACTION_PROPERTIES),
            (0 until buttons.childCount).map { buttons.getChildAt(it).id })
        assertEquals(View.VISIBLE, view(R.id.menu).visibility)
        view(R.id.menu).performClick()
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        assertEquals(2, list.adapter.count)
        val row = list.adapter.getView(1, null, list)
        assertEquals("Select", row.findViewById<TextView>(R.id.title)!!.text.toString())
        list.performItemClick(row, 1, 1L)
        assertEquals(shownLandscapeId(), pickedLandscapeId())
    }

    @Test
    fun stateWithoutLandscapeShowsASquarePlaceholderThatPicksNothing() {
        open()
        viewModel.currentLandscape.value = CurrentLandscapeSectionState(
            null, CurrentLandscapeSectionState.Actions(true, CurrentLandscapeSectionState.ActionsState(emptyList()))
        )
        val cardSize = section.resources.getDimensionPixelSize(R.dimen.card_size)
        val placeholder = ((view(R.id.icon) as ImageView).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(cardSize, cardSize), listOf(placeholder.width, placeholder.height))
        view(R.id.card).performClick()
        assertNull(pickedLandscapeId())
    }

    @Test
    fun closedSectionNoLongerFollowsTheState() {
        open()
        val model = viewModel
        val state = model.currentLandscape.value
        main.landscapeOrganizerController.onBackPressed()
        AppStart.idle()
        // A section still subscribed would bind to its destroyed view and throw.
        model.currentLandscape.value = state
    }
}
