package app.game

import rs.lib.mp.pixi.Container

/**
 * A game shown over the landscape; LandscapeView adds and removes it as a child.
 */
open class Game : Container()
