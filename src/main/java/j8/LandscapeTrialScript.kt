package j8

import app.guide.GuideController
import rs.lib.mp.pixi.Container

/**
 * The guide script that offers the full version while a premium landscape [landscapeId] is on
 * trial. The guide controller puts it on the stage.
 */
class LandscapeTrialScript(val controller: GuideController, val landscapeId: String) : Container()
