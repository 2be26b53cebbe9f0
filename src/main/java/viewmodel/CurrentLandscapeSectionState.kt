package viewmodel

/**
 * What the current-landscape section shows: the landscape (null before one is known) and its
 * actions.
 */
class CurrentLandscapeSectionState(val landscapeViewItem: LandscapeViewItem?, val actions: Actions) {

    class Actions(val enabled: Boolean, val state: ActionsState)

    class ActionsState(val items: List<LandscapeAction>) {
        override fun toString(): String = "items=$items"
    }
}
