/*
 * Creates on demand the time bar shown in the header and keeps it in sync with the app. The app
 * moment is copied into the bar's own moment, and changes to the bar's moment stop the time player
 * and become the instant moment. Landscape light, the license's limited-day count and time-bar
 * options are pushed into the bar at creation and again on change, with license and option updates
 * posted to the GL thread. dispose() removes the subscriptions made in createTimeBar().
 */
package app.header;

import core.Log;

import engine.WindowEngine;

import kotlin.Unit;

import landscape.ContextDelta;

import options.TimeBarOptions;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.ValueEvent;
import rs.lib.mp.time.Moment;

import yo.lib.gl.ui.timeBar.TimeBar;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.repository.Options;

import app.preload.YoWindow;
import app.window.GlModel;

public class TimeBarController {
    private TimeBar timeBar;

    private YoWindow screen;


    public TimeBarController(YoWindow screen) {
        // Both moment listeners are built in the constructor; their field declarations below have
        // no initializer, so they keep these values.
        momentListener = new EventListener<Event>() {
            /**
             * Copies the app model moment into the time bar moment
             * without echoing the change back.
             */
            @Override
            public void onEvent(Event event) {
                timeBar.getMoment().onChange.remove(instantMomentListener);
                GlModel model = screen.getGlModel();
                timeBar.getMoment().assign(model.getMomentModel().moment);
                timeBar.getMoment().onChange.add(instantMomentListener);
            }
        };
        instantMomentListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                YoWindow window = screen;
                // A change made on the bar stops playback before setting the instant moment.
                window.getEngine().view.getController().getTimePlayer().stop();

                Moment moment = timeBar.getMoment();
                window.getMomentController().setInstantMoment(moment);
            }
        };
        this.screen = screen;
    }

    private EventListener licenseListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            screen.getGlThreadController().post(() -> refreshLimitedDays());
        }

        private Unit refreshLimitedDays() {
            updateLimitedDays();
            return null;
        }

    };

    private EventListener optionsListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            screen.getGlThreadController().post(() -> refreshTomorrowVisibility());
        }

        private Unit refreshTomorrowVisibility() {
            updateTomorrowVisibility();
            return null;
        }
    };


    public TimeBar getTimeBar() {
        return timeBar;
    }


    private EventListener instantMomentListener;
    private EventListener momentListener;
    private EventListener lightListener = (EventListener<Event>) event -> onLandscapeChanged(event);

    private TimeBar createTimeBar() {
        GlModel model = screen.getGlModel();
        WindowEngine engine = screen.getEngine();

        // Order matters: instantMomentListener is attached only after the first assign, so the
        // initial copy does not drive setInstantMoment.
        timeBar = new TimeBar(model.getLocation(), model.getMomentModel());
        engine.getLandscapeView().getLandscapeContext().onChange.add(lightListener);
        model.getMomentModel().moment.onChange.add(momentListener);
        timeBar.getMoment().assign(model.getMomentModel().moment);
        timeBar.getMoment().onChange.add(this.instantMomentListener);
        updateLight();
        updateLimitedDays();
        YoModel.INSTANCE.getLicenseManager().onChange.add(licenseListener);
        updateTomorrowVisibility();
        Options.getRead().onChange.add(optionsListener);

        return timeBar;
    }

    private void onLandscapeChanged(Event event) {
        ContextDelta delta = (ContextDelta) ((ValueEvent) event).value;
        // Light is re-read only when the context delta marks light or everything as changed.
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    private void updateLimitedDays() {
        LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
        // -1 is passed for a non-free license; a free license passes its limited-days count.
        int limitedDays = -1;
        if (licenseManager.isFree()) {
            limitedDays = licenseManager.getLimitedDaysCount();
        }
        timeBar.setLimitedDayCount(limitedDays);
    }

    private void updateTomorrowVisibility() {
        timeBar.setTomrrowVisible(TimeBarOptions.isTomorrowVisible());
        timeBar.setMinimalHoursToFillScreen(TimeBarOptions.getMinimalHoursToFillScreen());
    }

    private void updateLight() {
        WindowEngine engine = screen.getEngine();
        // With no engine there is no landscape context to read, so the bar keeps its previous
        // light.
        if (engine == null) {
            Log.error("ForecastTimeBarView.updateBarLight(), view is null");
            return;
        }
        int light = engine.getLandscapeView().getLandscapeContext().light.getValue();
        timeBar.setLight(light);
    }

    public void dispose() {
        // The license listener is removed before the null check; the other subscriptions exist
        // only once a time bar was created.
        YoModel.INSTANCE.getLicenseManager().onChange.remove(licenseListener);
        if (timeBar == null) return;
        timeBar.getMoment().onChange.remove(instantMomentListener);
        GlModel model = screen.getGlModel();
        model.getMomentModel().moment.onChange.remove(momentListener);
        screen.getEngine().getLandscapeView().getLandscapeContext().onChange.remove(lightListener);
        Options.getRead().onChange.removeListener(optionsListener);
    }

    /**
     * Creates the bar and its subscriptions on the first call; later calls return the same
     * instance.
     */
    public TimeBar obtainTimeBar() {
        if (timeBar == null) {
            timeBar = createTimeBar();
        }
        return timeBar;
    }

}
