package app.copyright

import app.header.LandscapeView

/**
 * The copyright line of the landscape view; it belongs to the view it was made for.
 */
class CopyrightBar(val view: LandscapeView)
