/*
 * Sends SelectedLandscapeParcel through a Parcel with writeToParcel and CREATOR, and checks that a
 * parcel without the landscape item is refused. roundTrip rewinds the data position before
 * reading, because createFromParcel reads from the current position.
 */
package landscape.organizer.ui

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.LandscapeViewItem

@RunWith(RobolectricTestRunner::class)
class SelectedLandscapeParcelTest {
    private fun roundTrip(p: SelectedLandscapeParcel): SelectedLandscapeParcel {
        val parcel = Parcel.obtain()
        p.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return SelectedLandscapeParcel.CREATOR.createFromParcel(parcel)
    }

    @Test
    fun idAndItemSurviveParcelling() {
        val item = LandscapeViewItem("recent", "https://example.com/l/7")
        val back = roundTrip(SelectedLandscapeParcel("c9", item))
        assertEquals("c9", back.selectedLandscapeId)
        assertEquals(item, back.landscapeViewItem)
        // A null selected id survives as null; it is not turned into some default.
        assertNull(roundTrip(SelectedLandscapeParcel(null, item)).selectedLandscapeId)
    }

    @Test
    fun parcelWithoutItemIsRejected() {
        val parcel = Parcel.obtain()
        // Mirrors the parcel's layout with a null item slot followed by an id, so the failure
        // comes from the missing item alone.
        parcel.writeParcelable(null, 0)
        parcel.writeString("c9")
        parcel.setDataPosition(0)
        assertThrows(IllegalStateException::class.java) { SelectedLandscapeParcel.CREATOR.createFromParcel(parcel) }
    }
}
