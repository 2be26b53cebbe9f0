// Stand-in for the maker's rs.lib interaction event: a touch with the object it hit.
package rs.lib.mp.pixi;

/** A touch on the stage; target is the display object under it, or null. */
public class InteractionEvent extends PointerEvent {
    public DisplayObject target;

    public InteractionEvent(int action, float x, float y, DisplayObject target) {
        super(action, x, y);
        this.target = target;
    }
}
