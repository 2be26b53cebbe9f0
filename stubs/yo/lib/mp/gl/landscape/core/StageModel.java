// Stand-in for the maker's landscape stage model: holds the landscape context; dispatches changes.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Signal;

/** The state of a landscape stage; {@link #onChange} fires when it changes. */
public class StageModel {
    public final Signal<Object> onChange = new Signal<>();
    public LandscapeContext landscapeContext;

    public Signal<Object> getOnChange() {
        return onChange;
    }

    public LandscapeContext getLandscapeContext() {
        return landscapeContext;
    }
}
