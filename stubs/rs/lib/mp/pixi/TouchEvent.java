// Stand-in for the maker's rs.lib touch event: a touch on the GL view.
package rs.lib.mp.pixi;

public class TouchEvent extends RsMotionEvent {
    public TouchEvent(int action, float x, float y) {
        super(action, x, y);
    }
}
