package yo.lib.gl.ui.crumbBar

import rs.lib.mp.gl.ui.UiControl

/**
 * The path of the inspector's opened levels; draws nothing.
 */
class CrumbBar : UiControl()
