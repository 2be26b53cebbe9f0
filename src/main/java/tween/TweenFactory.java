/*
 * Builds Tweens that move a display object along x or y. The caller sets the target and duration
 * on the returned Tween, then starts it.
 */
package tween;

import rs.lib.mp.pixi.DisplayObject;

/** Tweens of a display object's position. */
public final class TweenFactory {
    private TweenFactory() {
    }

    public static Tween createX(DisplayObject ob) {
        return new Tween(new Tween.Property() {
            @Override
            public float get() {
                // Tween.start reads this once, so the tween runs from the object's position at the
                // moment it starts.
                return ob.getX();
            }

            @Override
            public void set(float value) {
                ob.setX(value);
            }
        });
    }

    public static Tween createY(DisplayObject ob) {
        return new Tween(new Tween.Property() {
            @Override
            public float get() {
                return ob.getY();
            }

            @Override
            public void set(float value) {
                ob.setY(value);
            }
        });
    }
}
