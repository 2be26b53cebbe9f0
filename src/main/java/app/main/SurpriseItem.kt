package app.main

/**
 * One row of the surprise dialog: a label with an emoji, or with an icon when [useIcon] is set.
 */
class SurpriseItem(val id: Int, var iconResId: Int, val label: String) {
    var emoji: String? = null
    var useIcon = false
}
