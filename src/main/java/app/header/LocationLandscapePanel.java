/*
 * Offers a preview panel for a landscape chosen for the current location, with a label and Select
 * and Cancel buttons, shown only while the landscape context is in preview mode. Select stores the
 * previewed landscape for the location on the main thread when it differs from the location's
 * default, then leaves preview mode on the screen's thread. Cancel leaves preview mode at once
 * and, via the main thread, reopens the default landscape. Each posted step checks isDisposed()
 * because the panel may be disposed between hops, and every landscape change refreshes visibility
 * through update().
 */
package app.header;

import base.Threads;

import i18n.I18n;

import kotlin.Unit;

import layout.HorizontalLayout;
import layout.Layout;
import layout.VerticalLayout;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;

import text.TextUtil;


import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;

import app.host.HostApp;
import app.preload.YoWindow;

public class LocationLandscapePanel extends LayoutContainer {

    private LandscapeView screen;

    public LocationLandscapePanel(LandscapeView screen) {
        // createLayout is static because it runs before super() completes and so cannot touch
        // instance fields.
        super(createLayout(screen));
        this.screen = screen;

        Button header = new Button();
        // The header is a non-interactive button used only as a text label.
        header.setInteractive(false);
        header.init();
        header.setText(I18n.translate("Landscape") + " - " + I18n.translate("Preview"));
        header.apply();
        addChild(header);

        float uiScale = screen.getStage().getUiManager().getScale();
        HorizontalLayout buttonBarLayout = new HorizontalLayout();
        buttonBarLayout.setGap(20 * uiScale);
        buttonBarLayout.setAlign(2);
        LayoutContainer buttonBar = new LayoutContainer(buttonBarLayout);
        addChild(buttonBar);

        Button selectButton = new Button();
        selectButton.init();
        selectButton.setText(I18n.translate("Select"));
        buttonBar.addChild(selectButton);
        selectButton.onAction.add(selectListener);

        Button cancelButton = new Button();
        cancelButton.init();
        cancelButton.setText(I18n.translate("Cancel"));
        buttonBar.addChild(cancelButton);
        cancelButton.onAction.add(cancelListener);

        buttonBar.apply();

        // Stays subscribed until doDispose(), so every landscape change refreshes visibility.
        screen.getLandscapeView().onLandscapeChange.add(landscapeListener);
    }

    private EventListener landscapeListener = (EventListener<Event>) event -> update();
    private EventListener selectListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // The ids are captured on the calling thread before hopping to the main thread.
            String landscapeId = screen.getLandscape().getInfo().getId();
            Location location = screen.getApp().getGlModel().getLocation();
            String locationId = location.getId();
            Threads.getInstance().getMainController().post(() -> applyLandscape(location, locationId, landscapeId));
        }

        // Returns Unit because it is passed as a Kotlin function to post(); the null result is
        // ignored.
        private Unit applyLandscape(Location location, String locationId, String landscapeId) {
            if (isDisposed()) return null;
            LocationManager locationManager = location.getLocationManager();
            LocationInfo info = LocationInfoCollection.get(locationManager.resolveCityIdOrNull(locationId));
            String defaultLandscapeId = HostApp.getInstance().getLandscapeManager().resolveLandscapeIdForLocationId(locationId);
            // Only a landscape that differs from the location's resolved default is written, so
            // selecting the default leaves the stored info unchanged.
            if (!TextUtil.areEqual(defaultLandscapeId, landscapeId)) {
                info.setLandscapeId(landscapeId);
                info.apply();
                // Invalidate then apply makes the location manager pick up the changed info.
                locationManager.invalidate();
                locationManager.apply();
            }
            // Preview mode is cleared on the screen's thread only after the main-thread write has
            // run.
            screen.getThreadController().execute(new Runnable() {
                @Override
                public void run() {
                    if (LocationLandscapePanel.this.isDisposed()) return;
                    screen.getLandscapeContext().previewMode = false;
                    LocationLandscapePanel.this.update();
                }
            });
            return null;
        }
    };

    private EventListener cancelListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            YoWindow window = screen.getApp();
            String locationId = window.getGlModel().getLocation().getId();
            Threads.getInstance().getMainController().execute(new Runnable() {
                @Override
                public void run() {
                    if (LocationLandscapePanel.this.isDisposed()) return;
                    // The default is resolved on the main thread; opening it then hops to the
                    // panel's own thread controller.
                    String defaultLandscapeId = HostApp.getInstance().getLandscapeManager().resolveLandscapeIdForLocationId(locationId);

                    LocationLandscapePanel.this.getThreadController().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (LocationLandscapePanel.this.isDisposed()) return;
                            window.openLandscape(defaultLandscapeId, false);
                        }
                    });
                }
            });
            // Runs immediately, not after the posted work, so the panel hides before the default
            // landscape reopens.
            screen.getLandscapeContext().previewMode = false;
            update();
        }
    };

    private static Layout createLayout(LandscapeView view) {
        float uiScale = view.getStage().getUiManager().getScale();
        VerticalLayout result = new VerticalLayout();
        result.setGap(20 * uiScale);
        result.setAlign(5);
        return result;
    }

    /**
     * Visibility follows previewMode; invalidate and apply relayout the container after the
     * change.
     */
    private void update() {
        boolean visible = screen.getLandscapeContext().previewMode;
        setVisible(visible);
        invalidate();
        apply();
    }

    @Override
    public void doDispose() {
        screen.getLandscapeView().onLandscapeChange.remove(landscapeListener);
        super.doDispose();
    }

    @Override
    protected void doStageAdded() {
        // Syncs visibility as soon as the panel reaches a stage, since preview mode may have
        // changed while it was detached.
        super.doStageAdded();
        update();
    }
}
