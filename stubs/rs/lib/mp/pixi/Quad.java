// Stand-in for the maker's rs.lib quad: a plain coloured box; no drawing.
package rs.lib.mp.pixi;

/** A plain coloured rectangle. */
public class Quad extends DisplayObject {
}
