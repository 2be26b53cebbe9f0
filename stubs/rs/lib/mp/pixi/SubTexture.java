// Stand-in for the maker's rs.lib texture region: a name and a size; no pixels.
package rs.lib.mp.pixi;

/** A named region of a texture atlas. */
public class SubTexture {
    public final String name;
    public final float width;
    public final float height;

    public SubTexture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
