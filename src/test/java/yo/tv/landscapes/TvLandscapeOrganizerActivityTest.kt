/*
 * Starts the app, then launches the TV landscape organizer with a selected landscape id and a
 * discovery flag in its intent. It clicks the current landscape card and reads the result the
 * activity finishes with. The second test recreates the activity before the click, so the result
 * must still come out the same after recreation.
 */
package yo.tv.landscapes

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import landscape.organizer.ui.CurrentLandscapeSectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import organizer.LandscapeOrganizerFragment
import app.AppStart
import yo.app.R
import yo.lib.mp.model.landscape.NativeLandscapeIds

/** The TV organizer returns the landscape picked in it, also after it was recreated. */
@RunWith(RobolectricTestRunner::class)
class TvLandscapeOrganizerActivityTest {
    /**
     * Idles before the fragment lookup and again after the click, so pending fragment work and the
     * finish have run; the click must finish the activity with RESULT_OK.
     */
    private fun pickAndReadResult(activity: TvLandscapeOrganizerActivity): Intent {
        AppStart.idle()
        val organizer = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as LandscapeOrganizerFragment
        // Takes the first current-landscape section among the organizer's child fragments;
        // clicking its card returns that landscape.
        val section = organizer.childFragmentManager.fragments.filterIsInstance<CurrentLandscapeSectionFragment>().first()
        section.requireView().findViewById<View>(R.id.card)!!.performClick()
        AppStart.idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    /**
     * The app is started before the activity is built; the intent carries the village id and the
     * discovery flag, both expected back in the result.
     */
    private fun start() = AppStart.fragment(AppStart.start()).let {
        val intent = Intent(RuntimeEnvironment.getApplication(), TvLandscapeOrganizerActivity::class.java)
            .putExtra("selectedLandscapeId", NativeLandscapeIds.VILLAGE)
            .putExtra("extra_gallery_and_camera_buttons_discovery", true)
        Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java, intent).setup()
    }

    @Test
    fun pickedLandscapeIsReturned() {
        val result = pickAndReadResult(start().get())
        assertEquals(NativeLandscapeIds.VILLAGE, result.getStringExtra("selectedLandscapeId"))
        // The discovery flag from the starting intent comes back in the result.
        assertTrue(result.getBooleanExtra("extra_gallery_and_camera_buttons_discovery", false))
    }

    @Test
    fun recreatedActivityStillReturnsThePick() {
        val result = pickAndReadResult(start().recreate().get())
        assertEquals(NativeLandscapeIds.VILLAGE, result.getStringExtra("selectedLandscapeId"))
    }
}
