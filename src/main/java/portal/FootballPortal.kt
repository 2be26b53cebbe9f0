package portal

import app.preload.YoWindow

/**
 * The football surprise: a portal opened over the landscape of [window].
 */
class FootballPortal(val window: YoWindow) {
    val name = "football"
}
