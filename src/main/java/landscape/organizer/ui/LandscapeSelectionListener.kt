package landscape.organizer.ui

/**
 * Taps in the current-landscape section.
 */
interface LandscapeSelectionListener {
    fun onLandscapeSelected(id: Int)

    fun onCardTapped()
}
