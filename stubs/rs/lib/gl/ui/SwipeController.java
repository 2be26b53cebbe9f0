// Stand-in for the maker's rs.lib swipe controller: turns touches on a control into a position and a state; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * Keeps a swipe position and a state index. States are range / (stateCount - 1) apart, state i at
 * position -i * step: direction 1 advances the states as the position falls. A touch on the
 * attached control drags the position, kept from minPosition down to minPosition - range, once the
 * drag has a direction: past the tap distance (10 px), which onSwipeStart and onSwipe tell,
 * inverted when it heads away from the current state to a neighbouring one. On release it snaps to
 * the nearest state (or the next one once the drag passes the snap threshold).
 */
public class SwipeController {
    public final Signal<Event> onSwipeStart = new Signal<>();
    public final Signal<Event> onPositionChange = new Signal<>();
    public final Signal<Event> onSwipeEnd = new Signal<>();
    public final Signal<Event> onChange = new Signal<>();
    public final Signal<Event> onSwipe = new Signal<>();
    public boolean bounceEnabled = true;
    public boolean cyclic;

    private int orientation;
    private int direction;
    private int stateCount = 2;
    private float range;
    private float minPosition = Float.NaN;
    private float snapThreshold;
    private float position;
    private int state;
    private UiControl target;
    private float downAt = Float.NaN;
    private float downPosition;
    private boolean swiping;

    private final EventListener<RsMotionEvent> motionListener = this::onMotion;

    public void setOrientation(int value) { orientation = value; }
    public void setDirection(int value) { direction = value; }
    public void setStateCount(int value) { stateCount = value; }
    public void setMinPosition(float value) { minPosition = value; }
    public void setSnapThreshold(float value) { snapThreshold = value; }
    public float getRange() { return range; }
    public void setRange(float value) { range = value; }

    public float getPosition() { return position; }
    public int getState() { return state; }
    public int getCurrentIndex() { return state; }
    public int getSelectedIndex() { return state; }

    private float step() {
        return stateCount > 1 ? range / (stateCount - 1) : range;
    }

    /** Moves to the state at once. */
    public void snapTo(int index) {
        if (cyclic && stateCount > 0) index = ((index % stateCount) + stateCount) % stateCount;
        setPosition(-index * step());
        setState(index);
        onSwipeEnd.dispatch(new SwipeEvent(false));
    }

    /** Moves to the position (the stand-in moves at once) and takes the nearest state. */
    public void animateTo(float value) {
        setPosition(value);
        setState(nearestState());
        onSwipeEnd.dispatch(new SwipeEvent(false));
    }

    /** Puts the position back on the current state, as after a range change. */
    public void update() {
        setPosition(-state * step());
    }

    public void attach(UiControl control) {
        target = control;
        control.getOnMotion().add(motionListener);
    }

    public void detach() {
        if (target == null) return;
        target.getOnMotion().remove(motionListener);
        target = null;
    }

    public void dispose() {
        detach();
    }

    private void onMotion(RsMotionEvent e) {
        float at = orientation == 1 ? e.getY() : e.getX();
        if (e.isDown()) {
            downAt = at;
            downPosition = position;
        } else if (e.isMove() && !Float.isNaN(downAt)) {
            if (!swiping && Math.abs(at - downAt) > 10) {
                swiping = true;
                boolean forward = (at - downAt) * direction < 0;
                onSwipeStart.dispatch(new SwipeEvent(forward ? state < stateCount - 1 : state > 0));
                onSwipe.dispatch(null);
            }
            if (!swiping) return;
            float p = downPosition + at - downAt;
            if (!Float.isNaN(minPosition)) p = Math.max(minPosition - range, Math.min(minPosition, p));
            setPosition(p);
        } else if (e.isUp() && !Float.isNaN(downAt)) {
            downAt = Float.NaN;
            swiping = false;
            int previous = state;
            int next = nearestState();
            float moved = position - downPosition;
            if (next == previous && snapThreshold > 0 && Math.abs(moved) > snapThreshold) {
                next = previous + (moved < 0 ? 1 : -1);
            }
            if (!cyclic) next = Math.max(0, Math.min(stateCount - 1, next));
            snapTo(next);
        }
    }

    private int nearestState() {
        float s = step();
        return s == 0 ? 0 : Math.round(-position / s);
    }

    private void setPosition(float value) {
        if (position == value) return;
        position = value;
        onPositionChange.dispatch(null);
    }

    private void setState(int value) {
        if (cyclic && stateCount > 0) value = ((value % stateCount) + stateCount) % stateCount;
        if (state == value) return;
        state = value;
        onChange.dispatch(null);
    }
}
