// Stand-in for the maker's native code library switch: holds the flag; loads nothing.
package nativelib;

public class NativeLibrary {
    /** Whether native code may be used; the stand-in has none to load. */
    public static boolean enabled = false;
}
