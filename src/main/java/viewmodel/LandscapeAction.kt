package viewmodel

/**
 * An action on the current landscape: [id] is also the id of its button view.
 */
class LandscapeAction(val id: Int, val title: String, val showAsButton: Boolean) {
    override fun toString(): String = "LandscapeAction(id=$id, title=$title, button=$showAsButton)"
}
