// Stand-in for the maker's rs.lib texture atlas: hands out named sub-textures and sprites; no pixels.
package rs.lib.mp.pixi;

import java.util.HashMap;

/** Named sub-textures; a name seen first gets a region of the atlas' default size. */
public class TextureAtlas {
    private static final float DEFAULT_SIZE = 32;
    private final HashMap<String, SubTexture> textures = new HashMap<>();

    public SubTexture getTexture(String name) {
        SubTexture t = textures.get(name);
        if (t == null) {
            t = new SubTexture(name, DEFAULT_SIZE, DEFAULT_SIZE);
            textures.put(name, t);
        }
        return t;
    }

    public SubTexture findTexture(String name) {
        return getTexture(name);
    }

    public Sprite createSprite(String name) {
        return new Sprite(getTexture(name));
    }

    public DisplayObject create(String name) {
        return createSprite(name);
    }

    /** Kotlin reads this as `atlas[name]`. */
    public DisplayObject get(String name) {
        return createSprite(name);
    }
}
