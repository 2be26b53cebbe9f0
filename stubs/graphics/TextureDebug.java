// Stand-in for the maker's texture debug switches: holds the flag; no textures are loaded.
package graphics;

public class TextureDebug {
    public static boolean logLoads = false;
}
