package app.main

/**
 * One row of the overflow menu. Kind 0 is a plain item, 1 a separator and 2 a promoted item.
 */
class OverflowMenuItem(val id: Int, val kind: Int, val iconResId: Int, val label: String) {
    constructor(id: Int, iconResId: Int, label: String) : this(id, 0, iconResId, label)

    var emoji: String? = null
    var subtitle: String? = null
    var highlighted = false
    var backgroundColor: Int? = null
        private set
    var textColor: Int? = null
        private set
    private var trackingName: String? = null

    fun setBackgroundColor(color: Long) {
        backgroundColor = color.toInt()
    }

    fun setTextColor(color: Long) {
        textColor = color.toInt()
    }

    fun setTrackingName(name: String) {
        trackingName = name
    }

    fun getTrackingName(): String? = trackingName

    companion object {
        fun separator(): OverflowMenuItem = OverflowMenuItem(0, 1, -1, "")
    }
}
