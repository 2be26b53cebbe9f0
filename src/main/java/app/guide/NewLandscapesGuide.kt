package app.guide

/**
 * The guide that tells of new landscapes. A forced guide shows even if it was seen before.
 */
class NewLandscapesGuide(val controller: GuideController) {
    var isForced = false
}
