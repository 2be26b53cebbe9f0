package j8

import app.guide.GuideController

/**
 * The guide script that offers the full version while a premium landscape [landscapeId] is on
 * trial.
 */
class LandscapeTrialScript(val controller: GuideController, val landscapeId: String)
