/*
 * Creates a forecast panel on first request and keeps the panel's moment and the app's global
 * moment mirrored in both directions. ensurePanel builds the panel lazily, and createPanel
 * registers listeners on the global moment, the panel moment and the license manager; dispose
 * removes those three before releasing the panel. The syncing flag makes the panel-to-app listener
 * ignore changes that come from the app, so an assignment does not echo back. License changes are
 * queued onto the GL thread before the limited day count is recomputed.
 */
package app.header;

import app.preload.YoWindow;
import app.window.GlModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.time.Moment;

import yo.lib.gl.ui.forecastPanel.ForecastPanel;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;

public class ForecastPanelController {
    private ForecastPanel panel;
    private YoWindow host;

    /**
     * Starts true so the assign made during createPanel is not pushed back to the app; it is
     * cleared once the panel is set up.
     */
    private boolean syncing = true;

    public ForecastPanelController(YoWindow host) {
        this.host = host;
    }

    private ForecastPanel createPanel() {
        UiManager uiManager = host.getEngine().getStage().getUiManager();
        float s = uiManager.getScale();
        GlModel model = host.getGlModel();
        model.getMomentModel().moment.onChange.add(appMomentListener);
        panel = new ForecastPanel(model.getLocation());
        panel.setAutoSwipeToSelection(true);
        panel.getMoment().onChange.add(panelToAppListener);
        // Runs while syncing is still true, so the panel's change event neither cancels time
        // animation nor reassigns the global moment.
        panel.getMoment().assign(model.getMomentModel().moment);

        panel.sideMargin = (int)(20 * s);
        syncing = false;

        updateLimitedDays();
        YoModel.INSTANCE.getLicenseManager().onChange.add(licenseListener);
        return panel;
    }

    private EventListener appMomentListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Raised around the assign so panelToAppListener treats the resulting panel change as
            // coming from the app and returns early.
            syncing = true;
            Moment globalMoment = host.getGlModel().getMomentModel().moment;
            panel.getMoment().assign(globalMoment);
            syncing = false;
        }
    };

    private EventListener panelToAppListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (syncing) return;
            // A change made in the panel first stops any running time animation, then the global
            // moment is set to the panel's moment.
            host.getEngine().screen.getController().getTimeController().cancelAnimation();
            host.getGlModel().getMomentModel().moment.assign(panel.getMoment());
        }
    };
    private EventListener licenseListener = new EventListener<Event>() {
        private kotlin.Unit runUpdate() {
            updateLimitedDays();
            return null;
        }

        public void onEvent(Event event) {
            if (host.isDisposed()) return;
            if (!host.hasGlThreadController()) throw new RuntimeException("App.glThreadController is null");
            // The recount touches the panel, so it is queued on the GL thread. A missing GL thread
            // controller is fatal, while a disposed host is skipped.
            host.getGlThreadController().queue(() -> runUpdate());
        }
    };

    private void updateLimitedDays() {
        LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
        // -1 means no limit; only a free license passes a real day count to the panel.
        int limitedDays = licenseManager.isFree() ? licenseManager.getLimitedDaysCount() : -1;
        panel.setLimitedDayCount(limitedDays);
    }

    public void dispose() {
        if (panel != null) {
            YoModel.INSTANCE.getLicenseManager().onChange.remove(licenseListener);
            host.getGlModel().getMomentModel().moment.onChange.remove(appMomentListener);
            panel.getMoment().onChange.remove(panelToAppListener);
            panel.dispose();
            panel = null;
        }
    }

    public ForecastPanel getPanel() {
        return panel;
    }

    public ForecastPanel ensurePanel() {
        if(panel == null) panel = createPanel();
        return panel;
    }
}
