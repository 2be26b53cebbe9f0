/*
 * Creates on demand the time indicator for the landscape view and keeps its label in step with the
 * moment model, the HUD swipe position and the view index. A tap on the indicator snaps the HUD
 * swipe controller unless the rain viewer is active. createIndicator() subscribes to moment,
 * resize and swipe changes and attaches the tap detector; dispose() undoes those when an indicator
 * exists.
 */
package app.header;

import options.ViewerOptions;

import rs.lib.gl.ui.SwipeController;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.TapDetector;
import rs.lib.mp.pixi.InteractionEvent;

import timing.Clock;
import timing.TimeRange;

import yo.lib.gl.ui.TimeIndicator;
import yo.lib.gl.ui.TimeLabel;
import yo.lib.mp.model.location.moment.MomentModel;

import app.window.GlModel;

public class TimeIndicatorController {
    private TimeIndicator indicator;
    private LandscapeView host;
    private TapDetector gestureLayer;

    public TimeIndicatorController(LandscapeView host) {
        this.host = host;
    }

    private TapDetector.Callback pointerListener = x -> {
        onPointerEvent(x);
    };

    private void onPointerEvent(InteractionEvent event) {
        toggleHud();
    }

    private void toggleHud() {
        boolean isRainViewer = ViewerOptions.isRainViewer();
        if (!isRainViewer) {
            // Snaps to index 1 when isSwipeOpen() reports true and to 0 otherwise.
            host.getHud().getSwipeController().snapTo(host.getHud().isSwipeOpen() ? 1 : 0);
        }
    }

    public void dispose() {
        // Nothing was subscribed if the indicator was never created.
        if (indicator == null) return;

        gestureLayer.dispose();
        gestureLayer = null;
        host.getApp().getGlModel().getMomentModel().onChange.remove(momentListener);
        indicator.onResize.remove(invalidateListener);
        host.getHud().getSwipeController().onChange.removeListener(swipeListener);
    }

    private EventListener momentListener = a -> onMomentChanged(a);
    private EventListener invalidateListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            // A size change of the indicator relayouts the host.
            host.invalidate();
        }
    };

    private EventListener swipeListener = o -> onSwipeChanged(o);


    private TimeIndicator createIndicator() {
        GlModel glModel = host.getApp().getGlModel();
        indicator = new TimeIndicator(glModel.getMomentModel().moment);
        indicator.setHudReadConflict(host.getHudReadConflict());

        indicator.setInteractive(true);
        gestureLayer = new TapDetector();
        gestureLayer.attach(indicator, pointerListener);

        host.getApp().getGlModel().getMomentModel().onChange.add(momentListener);
        indicator.onResize.add(invalidateListener);
        host.getHud().getSwipeController().onChange.add(swipeListener);

        return indicator;
    }

    public TimeIndicator getIndicator() {
        return indicator;
    }

    private void onMomentChanged(Object event) {
        refreshTimeLabel();
    }

    private void onSwipeChanged(Object event) {
        refreshTimeLabel();
    }

    public void refresh() {
        refreshTimeLabel();
    }

    private void refreshTimeLabel() {
        MomentModel momentModel = host.getApp().getGlModel().getMomentModel();
        SwipeController swipeController = host.getHud().getSwipeController();
        TimeRange range = host.getApp().getGlModel().getLocation().weather.forecast.getLongTermGmtRange();
        boolean weekVisible = false;
        if (range != null) {
            // The end of the long-term forecast range is converted to the moment's zone; once the
            // local time reaches or passes it, the date is shown.
            long time = Clock.toZoneMillis(range.end, momentModel.moment.getTimeZone());
            weekVisible = Clock.compareTimes(momentModel.moment.getLocalTime(), time, true) >= 0;
        }

        TimeLabel header = indicator.getTimeLabel();
        // && binds before ||: the date shows at view index 2, or when the moment is not live and
        // the swipe index is 1, or past the forecast range. The column animates only at view index
        // 0.
        header.setDateVisible(host.getViewIndex() == 2 || !momentModel.moment.isLive() && swipeController.getCurrentIndex() == 1 || weekVisible);
        header.setAnimateColumn(host.getViewIndex() == 0);

    }

    public TimeIndicator obtainIndicator() {
        if (indicator == null) {
            indicator = createIndicator();
        }
        return indicator;
    }

}
