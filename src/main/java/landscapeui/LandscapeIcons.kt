/*
 * Maps a landscape action id to its drawable icon; ACTION_OPEN and any unknown id both get the
 * landscape icon.
 */
package landscapeui

import yo.app.R

/**
 * Icons of the landscape actions, by action id.
 */
object LandscapeIcons {
    /**
     * Each id is a distinct power of two.
     */
    const val ACTION_OPEN = 1
    const val ACTION_SURPRISE = 2
    const val ACTION_SHARE = 16
    const val ACTION_PROPERTIES = 4096

    @JvmStatic
    fun getIconId(actionId: Int): Int = when (actionId) {
        ACTION_SURPRISE -> R.drawable.ic_yowindow_24
        ACTION_SHARE -> R.drawable.ic_share_grey600_24dp
        ACTION_PROPERTIES -> R.drawable.ic_settings_grey600_24dp
        else -> R.drawable.ic_landscape_gray600_24dp
    }
}
