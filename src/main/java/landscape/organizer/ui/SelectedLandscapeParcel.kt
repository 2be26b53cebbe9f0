/*
 * Parcelable carrying a selected landscape id with its view item. writeToParcel writes the item
 * first and the id second, and createFromParcel reads them back in the same order. It throws if
 * the item reads back as null. newArray treats negative sizes as zero.
 */
package landscape.organizer.ui

import android.os.Parcel
import android.os.Parcelable
import viewmodel.LandscapeViewItem

class SelectedLandscapeParcel(
    val selectedLandscapeId: String?,
    val landscapeViewItem: LandscapeViewItem
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Swapping these two writes would break createFromParcel, which reads the item first.
        dest.writeParcelable(landscapeViewItem, 0)
        dest.writeString(selectedLandscapeId)
    }

    companion object CREATOR : Parcelable.Creator<SelectedLandscapeParcel> {
        /**
         * Order does matter!!! Should be the same as in {@link .writeToParcel} method
         */
        override fun createFromParcel(inParcel: Parcel?): SelectedLandscapeParcel {
            checkNotNull(inParcel)
            val landscapeViewItem = inParcel.readParcelable<LandscapeViewItem>(
                SelectedLandscapeParcel::class.java.classLoader
            ) ?: error("Required value was null.")
            return SelectedLandscapeParcel(inParcel.readString(), landscapeViewItem)
        }

        override fun newArray(size: Int): Array<SelectedLandscapeParcel?> {
            return arrayOfNulls(size.coerceAtLeast(0))
        }
    }
}
