// Stand-in for the maker's GL debug switches: holds the flag; there is no drawing to debug.
package graphics;

public class GraphicsDebug {
    public static boolean showStats = false;
}
