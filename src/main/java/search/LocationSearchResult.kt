package search

/**
 * What the location search chose: a location ([locationId], null for none), whether it is
 * the home, whether the selection changed, and whether it becomes the new home.
 */
class LocationSearchResult(
    val locationId: String?,
    val isHome: Boolean,
    val isChanged: Boolean,
    val isNewHome: Boolean
)
