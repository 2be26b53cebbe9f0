// Stand-in for the maker's rs.lib tap detector: reports a touch that goes down and up on an object without travelling.
package rs.lib.mp.gl.display;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * Calls back when a touch on the attached object goes down and then up: a tap. A touch that
 * travels more than 10 px over the stage on the way is a drag, not a tap.
 */
public class TapDetector {
    /** Receives the tap. */
    public interface Callback {
        void onTap(InteractionEvent e);
    }

    private DisplayObject target;
    private Callback callback;
    private boolean down;
    private final Point downAt = new Point();

    private final EventListener<RsMotionEvent> motionListener = e -> {
        Point at = target.parent.localToGlobal(new Point(e.getX(), e.getY()), new Point());
        if (e.isDown()) {
            down = true;
            downAt.x = at.x;
            downAt.y = at.y;
        } else if (e.isMove() && Math.hypot(at.x - downAt.x, at.y - downAt.y) > 10) {
            down = false;
        } else if (e.isUp() && down) {
            down = false;
            // Taps end on the object (touches come in its parent's coordinates), not cancelled.
            boolean on = target.hitTest(e.getX() - target.getX(), e.getY() - target.getY());
            if (on && e.getAction() != RsMotionEvent.ACTION_CANCEL) callback.onTap(new InteractionEvent(e.getAction(), e.getX(), e.getY(), target));
        }
    };

    public void attach(DisplayObject object, Callback callback) {
        this.target = object;
        this.callback = callback;
        object.getOnMotion().add(motionListener);
    }

    public void dispose() {
        if (target == null) return;
        target.getOnMotion().remove(motionListener);
        target = null;
    }
}
