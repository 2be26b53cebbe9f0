// Stand-in for the maker's rs.lib alpha skin: the default button skin, whose press effect is alpha.
package rs.lib.mp.gl.ui;

/** The default button skin; all state is in {@link ButtonSkin}. */
public class AlphaSkin extends ButtonSkin {
}
