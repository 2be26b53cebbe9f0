// Stand-in for the maker's rs.lib bounds: a box kept as position and size.
package rs.lib.mp.pixi;

/** The box a display object covers. */
public class Bounds extends Rectangle {
}
