// Stand-in for the maker's GL root view: holds the UI atlas, fonts, background and renderer; no drawing.
package yo.lib.mp.gl.core;

import render.StageRenderer;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.TextureAtlas;

/** The root display object of a GL stage. */
public class GlView extends Container {
    private final StageRenderer renderer;
    private final FontManager fontManager = new FontManager();
    private int backgroundColor;

    public GlView(StageRenderer renderer) {
        this.renderer = renderer;
    }

    public StageRenderer getRenderer() {
        return renderer;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    /** The UI manager of the stage this view is the root of. */
    public UiManager getUiManager() {
        return requireStage().getUiManager();
    }

    public TextureAtlas getUiAtlas() {
        return CoreResources.getInstance().getUiAtlas();
    }

    public void setUiAtlas(TextureAtlas atlas) {
        CoreResources.getInstance().setUiAtlas(atlas);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public CoreTexturesRepo getCoreTexturesRepo() {
        return GlCore.getInstance().getCoreTexturesRepo();
    }

    /** Fonts are drawn from the atlas set here. */
    public static class FontManager {
        private TextureAtlas atlas;

        public TextureAtlas getAtlas() {
            return atlas;
        }

        public void setAtlas(TextureAtlas value) {
            atlas = value;
        }
    }
}
