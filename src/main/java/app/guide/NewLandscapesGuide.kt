package app.guide

/**
 * The guide that tells of new landscapes, on the landscape button with [message]. A forced guide
 * shows even if it was seen before.
 */
class NewLandscapesGuide(val controller: GuideController) {
    var isForced = false
    val message = "New landscapes"
}
