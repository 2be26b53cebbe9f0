/*
 * Tests the organizer's current-landscape section through the real main screen. open() starts the
 * app, asks the main fragment's organizer controller to open, then finds the organizer in its
 * container and the section among the organizer's children. Tests write the organizer-scoped
 * LandscapeViewModel to drive the section, and read the activity-scoped
 * LandscapeOrganizerViewModel to see which landscape was picked. end() clears geolocation and ends
 * the app process after each test, so location state and singletons do not carry into the next
 * test.
 */
package landscape.organizer.ui

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.main.MainFragment
import app.main.endAppProcess
import landscapeui.LandscapeIcons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import organizer.LandscapeOrganizerFragment
import app.AppStart
import app.view
import yo.lib.mp.model.YoModel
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

    /**
     * With idle false only pending fragment transactions run, not the rest of the main looper, so
     * work such as the thumbnail load is still queued when open() returns.
     */
    private fun open(landscapeId: String? = null, idle: Boolean = true) {
        main = AppStart.fragment(AppStart.start())
        main.landscapeOrganizerController.open(null, landscapeId)
        if (idle) AppStart.idle() else main.childFragmentManager.executePendingTransactions()
        organizer = main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        // first() fails the test if the organizer did not add the section.
        section = organizer.childFragmentManager.fragments.filterIsInstance<CurrentLandscapeSectionFragment>().first()
    }

    @After
    fun end() {
        // Geolocation lives in the shared YoModel; without this reset the geolocation test would
        // change later tests.
        YoModel.locationManager.geoLocationInfo.locationId = null
        YoModel.locationManager.setGeoLocationEnabled(false)
        endAppProcess()
    }

    /**
     * Each call builds a new provider, but it returns the instance stored on the organizer, so
     * writes made through this getter reach the observing section.
     */
    private val viewModel get() = ViewModelProvider(organizer, LandscapeViewModelFactory.create()).get(LandscapeViewModel::class.java)

    private fun shownLandscapeId() = viewModel.currentLandscape.value!!.landscapeViewItem!!.landscapeId

    /**
     * Scoped to the activity, where the organizer publishes its selection result. Null means
     * nothing has been picked yet.
     */
    private fun pickedLandscapeId() = ViewModelProvider(main.requireActivity(), LandscapeViewModelFactory.create())
        .get(LandscapeOrganizerViewModel::class.java).selectionResult.value?.selectedLandscapeId

    /**
     * The !! fails at once if the id is missing from the section's layout.
     */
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
        // INVISIBLE rather than GONE: with a single button there is no overflow, but the menu
        // keeps its place in the layout.
        assertEquals(View.INVISIBLE, view(R.id.menu).visibility)
        assertNull(pickedLandscapeId())
        val shown = shownLandscapeId()
        // The single open button picks the landscape the section is showing, as read just before.
        buttons.getChildAt(0).performClick()
        assertEquals(shown, pickedLandscapeId())
    }

    @Test
    fun cardTapSelectsTheLandscapeForTheLocationAndClosesTheOrganizer() {
        open("com.yowindow.lake")
        view(R.id.card).performClick()
        AppStart.idle()
        // A card tap sets the landscape both on the window and on the location's info, and removes
        // the organizer from its container.
        assertEquals("com.yowindow.lake", main.win.view.landscape.id)
        assertEquals("com.yowindow.lake", main.win.glModel.location.info!!.getLandscapeId())
        assertNull(main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container))
    }

    /** Runs the main looper until [done] or about two seconds have passed (thumbnails load on a thread). */
    private fun idleUntil(done: () -> Boolean) {
        // Checks done after each drain, so a result posted by the loader thread is seen promptly.
        // It returns silently when the rounds run out, so callers must assert afterwards.
        repeat(100) {
            AppStart.idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun cardShowsTheLandscapeThumbnail() {
        open()
        val icon = view(R.id.icon) as ImageView
        // The thumbnail is 32 dp turned into pixels; at density 1.5 that is 48 px, truncated by
        // toInt.
        val size = (32 * section.resources.displayMetrics.density).toInt()
        idleUntil { (icon.drawable as? BitmapDrawable)?.bitmap?.width == size }
        assertEquals(size, (icon.drawable as BitmapDrawable).bitmap.height)
    }

    @Test
    fun thumbnailArrivingAfterTheCardClosedIsDropped() {
        // Closing before the queued thumbnail work runs, then draining for the full time (done is
        // always false), checks that a late thumbnail for a closed card is dropped. The test
        // passes if nothing throws.
        open(idle = false)
        main.landscapeOrganizerController.onBackPressed()
        idleUntil { false }
    }

    @Test
    fun openingWithGeoLocationRecordsItsCitySoAMoveIsNew() {
        main = AppStart.fragment(AppStart.start())
        val lm = YoModel.locationManager
        lm.geoLocationInfo.locationId = "2988507"
        // Geolocation on and home selected make the organizer open on the geolocated city.
        lm.setGeoLocationEnabled(true)
        lm.selectLocation("#home")
        lm.apply()
        main.landscapeOrganizerController.open(null, null)
        AppStart.idle()
        // Opening records the geolocated city in the options, so the next opening can tell whether
        // the device moved.
        assertEquals("2988507", YoModel.options.landscapeOrganizerLastGeoLocationCityId)
        main.landscapeOrganizerController.onBackPressed()
        // Moving geolocation to another id and reopening must mark the location as new against the
        // recorded city.
        lm.geoLocationInfo.locationId = "2643743"
        lm.apply()
        main.landscapeOrganizerController.open(null, null)
        AppStart.idle()
        val organizer = main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        assertTrue(organizer.params.newGeoLocation)
    }

    @Test
    fun newStateShowsAtMostThreeButtonsAndTheActionsThatAreNotButtonsInTheOverflowChoice() {
        open()
        val item = viewModel.currentLandscape.value!!.landscapeViewItem
        // Only actions whose third argument is true become buttons, and only the first three of
        // them. Select (false) and Fourth (the fourth true one) fall to the overflow list in their
        // original order.
        val actions = listOf(
            LandscapeAction(LandscapeIcons.ACTION_OPEN, "Select", false),
            LandscapeAction(LandscapeIcons.ACTION_SURPRISE, "Surprise", true),
            LandscapeAction(LandscapeIcons.ACTION_SHARE, "Share", true),
            LandscapeAction(LandscapeIcons.ACTION_PROPERTIES, "Properties", true),
            LandscapeAction(8, "Fourth", true)
        )
        // No idle() follows, so the section rebinds as soon as the value is set.
        viewModel.currentLandscape.value = CurrentLandscapeSectionState(
            item, CurrentLandscapeSectionState.Actions(true, CurrentLandscapeSectionState.ActionsState(actions))
        )
        val buttons = view(R.id.buttons) as ViewGroup
        assertEquals(listOf(LandscapeIcons.ACTION_SURPRISE, LandscapeIcons.ACTION_SHARE, LandscapeIcons.ACTION_PROPERTIES),
            (0 until buttons.childCount).map { buttons.getChildAt(it).id })
        assertEquals(View.VISIBLE, view(R.id.menu).visibility)
        view(R.id.menu).performClick()
        // The overflow is shown as an alert dialog; its list items are inflated through the
        // adapter to read their titles.
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        assertEquals(listOf("Select", "Fourth"), (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title)!!.text.toString()
        })
        val shown = shownLandscapeId()
        // Choosing Select from the overflow picks the shown landscape, just as the open button
        // does.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0L)
        assertEquals(shown, pickedLandscapeId())
    }

    @Test
    fun stateWithoutLandscapeShowsASquarePlaceholderThatPicksNothing() {
        open()
        viewModel.currentLandscape.value = CurrentLandscapeSectionState(
            null, CurrentLandscapeSectionState.Actions(true, CurrentLandscapeSectionState.ActionsState(emptyList()))
        )
        val cardSize = section.resources.getDimensionPixelSize(R.dimen.card_size)
        // With no item, the icon gets a generated placeholder bitmap whose sides equal the card
        // size.
        val placeholder = ((view(R.id.icon) as ImageView).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(cardSize, cardSize), listOf(placeholder.width, placeholder.height))
        view(R.id.card).performClick()
        assertNull(pickedLandscapeId())
    }

    @Test
    fun closedSectionNoLongerFollowsTheState() {
        open()
        // Model and state are captured before closing, because the organizer they come from is
        // gone afterwards.
        val model = viewModel
        val state = model.currentLandscape.value
        main.landscapeOrganizerController.onBackPressed()
        AppStart.idle()
        // A section still subscribed would bind to its destroyed view and throw.
        model.currentLandscape.value = state
    }
}
