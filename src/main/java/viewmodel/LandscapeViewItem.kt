package viewmodel

import android.os.Parcel
import android.os.Parcelable
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * One landscape as the organizer and its cards show it. [category] names the list it belongs to,
 * [type] its kind ("author", "recent"...). A [stub] item only holds the place of one not loaded
 * yet. The landscape info is not parcelled; it is looked up again by id.
 */
class LandscapeViewItem(val category: String, val landscapeId: String) : Parcelable {
    var type: String? = null
    var stub = false
    var isCardMode = false
        private set
    var shortId: String = landscapeId
    var thumbnailUrl: String? = null
    var landscapeInfo: LandscapeInfo? = null

    val landscape: LandscapeInfo?
        get() = landscapeInfo

    fun setCardMode(value: Boolean) {
        isCardMode = value
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(category)
        dest.writeString(landscapeId)
        dest.writeString(type)
        dest.writeInt(if (stub) 1 else 0)
        dest.writeInt(if (isCardMode) 1 else 0)
        dest.writeString(shortId)
        dest.writeString(thumbnailUrl)
    }

    override fun equals(other: Any?): Boolean {
        return other is LandscapeViewItem && other.category == category && other.landscapeId == landscapeId
    }

    override fun hashCode(): Int = category.hashCode() * 31 + landscapeId.hashCode()

    override fun toString(): String = "LandscapeViewItem(category=$category, id=$landscapeId)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LandscapeViewItem> {
            override fun createFromParcel(source: Parcel): LandscapeViewItem {
                val item = LandscapeViewItem(source.readString() ?: "", source.readString() ?: "")
                item.type = source.readString()
                item.stub = source.readInt() == 1
                item.isCardMode = source.readInt() == 1
                item.shortId = source.readString() ?: item.landscapeId
                item.thumbnailUrl = source.readString()
                item.landscapeInfo = LandscapeInfoCollection.get(item.landscapeId)
                return item
            }

            override fun newArray(size: Int): Array<LandscapeViewItem?> = arrayOfNulls(size)
        }
    }
}
