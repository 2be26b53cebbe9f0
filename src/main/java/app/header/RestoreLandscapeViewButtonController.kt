package app.header

/**
 * The "back to the landscape" action: it is offered while the view shows another page than the
 * landscape (view index other than 0).
 */
class RestoreLandscapeViewButtonController(private val view: LandscapeView) {
    var isVisible = false
        private set

    fun update() {
        isVisible = view.viewIndex != 0
    }
}
