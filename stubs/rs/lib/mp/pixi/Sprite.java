// Stand-in for the maker's rs.lib sprite: a display object showing a sub-texture; no drawing.
package rs.lib.mp.pixi;

/** A display object that shows one texture; its size is the texture's. */
public class Sprite extends DisplayObject {
    private SubTexture subTexture;

    public Sprite(SubTexture texture) {
        setSubTexture(texture);
    }

    public SubTexture getSubTexture() { return subTexture; }

    public void setSubTexture(SubTexture texture) {
        subTexture = texture;
        if (texture != null) setSize(texture.width, texture.height);
    }

}
