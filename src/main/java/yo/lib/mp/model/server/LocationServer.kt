package yo.lib.mp.model.server

/** The location server's client settings: the host provides the parameters sent with requests. */
object LocationServer {
    @JvmField
    var paramsProvider: (() -> String)? = null
}
