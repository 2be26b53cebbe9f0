// Stand-in for the maker's rs.lib pointer event: a touch action and position on the stage.
package rs.lib.mp.pixi;

public class PointerEvent extends RsMotionEvent {
    public PointerEvent(int action, float x, float y) {
        super(action, x, y);
    }
}
