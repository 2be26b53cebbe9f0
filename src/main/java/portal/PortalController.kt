package portal

/**
 * Holds the portal open over a window's landscape; one at a time.
 */
class PortalController {
    private var portal: FootballPortal? = null

    fun getPortal(): FootballPortal? = portal

    fun setPortal(value: FootballPortal?) {
        portal = value
    }
}
