package app.guide

/**
 * The screen part a guide slide points at.
 */
enum class GuideAnchor {
    HEADER
}
