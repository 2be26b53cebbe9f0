// Stand-in for the maker's server address settings: keeps the last remote parameters.
package net;

public class ServerConfig {
    /** The parameters last applied from remote config. */
    public static Object params;

    public static void apply(Object serverParams) {
        params = serverParams;
    }
}
