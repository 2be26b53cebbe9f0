package yo.lib.mp.model.location.moment;

import rs.lib.mp.time.Moment;

/** Moves the moment of a moment model: back to live, or to a chosen instant. */
public class MomentController {
    private final MomentModel model;

    public MomentController(MomentModel model) {
        this.model = model;
    }

    public void goLive() {
        model.moment.setNow();
        model.moment.apply();
    }

    /** The model switches at once, so no transition to live is ever pending. */
    public boolean isLiveTransitionPending() {
        return false;
    }

    public void setInstantMoment(Moment moment) {
        model.moment.assign(moment);
    }
}
