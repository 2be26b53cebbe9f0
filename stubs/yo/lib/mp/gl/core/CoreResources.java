// Stand-in for the maker's GL UI resources: the UI atlas the launch loads.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.TextureAtlas;

/** Holds the UI atlas set by the launch; before that, an empty atlas. */
public class CoreResources {
    public static final CoreResources instance = new CoreResources();
    private TextureAtlas uiAtlas = new TextureAtlas();

    public static CoreResources getInstance() {
        return instance;
    }

    public static CoreResources get() {
        return instance;
    }

    /** The resources of the calling GL thread; the stand-in has one set for all threads. */
    public static CoreResources getThreadInstance() {
        return instance;
    }

    public TextureAtlas getUiAtlas() {
        return uiAtlas;
    }

    public void setUiAtlas(TextureAtlas atlas) {
        uiAtlas = atlas;
    }
}
