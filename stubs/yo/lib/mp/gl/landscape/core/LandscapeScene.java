// Stand-in for the maker's landscape scene: the container and lines the HUD measures against; no drawing.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Container;
import tween.Tween;

/** The picture of a landscape: its content container and the levels in it. */
public class LandscapeScene {
    public final Content content = new Content();
    public final Dom dom = new Dom();
    /** The y of the cloud line in the content container, NaN when there is none. */
    public float cloudY = Float.NaN;
    /** The y of the horizon level in landscape vector units. */
    public float levelY;
    private float vectorScale = 1;

    public float getVectorScale() {
        return vectorScale;
    }

    /** The content part of the scene. */
    public static class Content {
        public final Container container = new Container();
    }

    /** The scene's hero layer; its alpha is animated by fadeTween. */
    public static class Dom {
        public final Container container = new Container();
        public final Tween fadeTween = new Tween(new Tween.Property() {
            @Override
            public float get() {
                return container.getAlpha();
            }

            @Override
            public void set(float value) {
                container.setAlpha(value);
            }
        });
    }
}
