// Stand-in for the maker's rs.lib motion event: an action and a position, as Android's MotionEvent.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/** A touch on a display object. Actions are Android's: 0 down, 1 up, 2 move, 3 cancel. */
public class RsMotionEvent extends Event {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;

    private final int action;
    private final float x;
    private final float y;

    public RsMotionEvent(int action, float x, float y) {
        super("motion");
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public int getAction() { return action; }
    public float getX() { return x; }
    public float getY() { return y; }
    public boolean isDown() { return action == ACTION_DOWN; }
    public boolean isMove() { return action == ACTION_MOVE; }
    /** The touch ended: released or cancelled. */
    public boolean isUp() { return action == ACTION_UP || action == ACTION_CANCEL; }
}
