// Stand-in for the maker's rs.lib interaction manager: dispatches the stage's touches.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Signal;

/** Dispatches every touch on the stage through onTouch. */
public class InteractionManager {
    private final Signal<InteractionEvent> onTouch = new Signal<>();

    public Signal<InteractionEvent> getOnTouch() { return onTouch; }
}
