/*
 * Builds the LIVE button in a horizontal container and slides the container between a shown and a
 * hidden x as the global moment leaves or returns to live time. updateVisibility derives the
 * wanted state from the moment, any pending live transition, the view index and a debug flag, and
 * moveTo animates the container with one lazily created tween. Pressing the button cancels time
 * animation and asks the moment controller to go live. Locale changes retranslate the label on the
 * host's thread, and subscribing or unsubscribing is posted to the main thread. On TV the button
 * is hidden except while it slides and when it ends up visible.
 */
package app.header;

import animation.Animation;
import tween.Tween;

import app.window.GlModel;

import core.DebugFlags;

import device.DeviceInfo;

import i18n.I18n;

import layout.HorizontalLayout;

import tween.TweenFactory;

import platform.Platform;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiManager;

public class LiveButtonController {
    private LayoutContainer container;
    private Button liveButton;
    private LandscapeView host;
    private Tween liveButtonState;
    private EventListener momentListener;

    /**
     * Target x for the container while the button is shown; hiddenX below is the target while it
     * is hidden.
     */
    private int shownX = 0;
    private int hiddenX = 0;

    /**
     * NaN never equals any float, so the first moveTo always proceeds past its early-return check.
     */
    private float lastX = Float.NaN;
    /**
     * Last computed visibility; updateVisibility returns early when the new value matches it.
     */
    private boolean liveVisible;

    /**
     * When set, the next visibility change is applied at once, without animation.
     */
    private boolean updatePending;

    public LiveButtonController(LandscapeView host) {
        this.host = host;

        GlModel model = host.getApp().getGlModel();

        UiManager uiManager = host.getStage().getUiManager();
        int ds = uiManager.getIntScale();

        HorizontalLayout layout = new HorizontalLayout();
        layout.setVerticalAlign(2);
        layout.setSideMargin(ds * 4);
        container = new LayoutContainer(layout);

        Button button = new Button();
        // On TV the button starts hidden and only the animation listener shows it.
        if (DeviceInfo.Companion.isTv()) button.setVisible(false);
        button.name = "yo-live-button";
        button.autoSize = true;
        button.init();
        button.setHudReadConflict(host.getHudReadConflict());
        button.onAction.add(goLiveListener);
        button.getLabel().setText(I18n.translate("LIVE"));
        container.addChild(button);

        liveButton = button;

        // Kept in a field so dispose can remove the same listener instance.
        momentListener = (EventListener<Event>) (Event event) -> onMomentChanged(event);
        model.getMomentModel().moment.onChange.add(momentListener);
        Platform.getInstance().getMainThreadController().post(() -> subscribeLive());
    }

    private kotlin.Unit subscribeLive() {
        I18n.onLocaleChange.add(liveTextListener);
        return null;
    }

    private kotlin.Unit unsubscribeLive() {
        I18n.onLocaleChange.remove(liveTextListener);
        return null;
    }

    private void onMomentChanged(Event event) {
        updateVisibility();
    }

    public void dispose() {
        Platform.getInstance().getMainThreadController().post(() -> unsubscribeLive());
        liveButton.onAction.remove(goLiveListener);
        host.getApp().getGlModel().getMomentModel().moment.onChange.remove(momentListener);
        if (liveButtonState != null) liveButtonState.cancel();
    }

    public UiComponent getContainer() {
        return container;
    }

    public Button getLiveButton() {
        return liveButton;
    }

    /**
     * Live button visibility can be changed directly without animation. So call actual method to be reflected actual
     * state.
     */
    public void forceUpdate() {
        // updateVisibility clears updatePending itself when the state changes. Resetting it here
        // covers the early return when the state is unchanged, so the flag never leaks into a
        // later animated change.
        updatePending = true;
        updateVisibility();
        updatePending = false;
    }

    public void setHiddenX(int hiddenX) {
        if (this.hiddenX == hiddenX) return;
        this.hiddenX = hiddenX;
        // Moves only while hidden. A new hidden spot set while the button is shown takes effect on
        // the next hide.
        if(!liveVisible) moveTo(hiddenX);
    }

    /**
     * Reposition live button
     */
    public void setShownX(int x) {
        if (this.shownX == x) return;
        this.shownX = x;
        if(liveVisible) moveTo(x);
    }

    private void moveTo(float x) {
        // Skips a call whose target is already the last one requested.
        if (lastX == x) return;
        lastX = x;
        // The first call places the container directly and creates the tween without animating.
        // Every later call animates toward the new target with a duration of 500.
        if (liveButtonState == null){
            liveButtonState = TweenFactory.createX(container) ;
            liveButtonState.setDuration(500);
            container.setX(x);
            liveButtonState.addListener(animationListener);
            return;
        }

        Tween m = liveButtonState;
        m.setTargetValue(x);
        // A running tween is stopped before start so the slide heads for the newly set target.
        if (m.isRunning()) {
            m.stop();
        }
        m.start();
    }

    Animation.Listener animationListener = new Animation.Listener() {
        @Override
        public void onAnimationStart(Animation m) {
            // On TV the button is shown for the whole slide, in either direction.
            if (DeviceInfo.Companion.isTv()) liveButton.setVisible(true);
            container.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animation m) {

        }

        @Override
        public void onAnimationEnd(Animation m) {
            // On TV, once the slide ends, the button stays visible only if the last computed state
            // is visible.
            if (DeviceInfo.Companion.isTv()) liveButton.setVisible(liveVisible);
            container.invalidate();
        }

        @Override
        public void onAnimationCancel(Animation m) {

        }
    };

    private EventListener goLiveListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            host.getApp().getEngine().screen.getController().getTimeController().cancelAnimation();
            host.getApp().getMomentController().goLive();
            // On TV, focus moves to the forecast panel when the pressed button held it, because
            // the button becomes unfocusable once it hides.
            if (DeviceInfo.Companion.isTv() && liveButton.isFocused()) host.getForecastPanelController().getPanel().setFocused(true);
        }
    };


    private void updateLiveText() {
        getLiveButton().getLabel().setText(I18n.translate("LIVE"));
        getLiveButton().invalidate();
    }

    private final EventListener liveTextListener = new EventListener<Event>() {
        private kotlin.Unit updateLiveTextTask() {
            updateLiveText();
            return null;
        }

        public void onEvent(Event e) {
            // The label update is posted to the host's thread, not run in the locale event.
            host.getThreadController().post(() -> updateLiveTextTask());
        }
    };

    public void updateVisibility() {
        // Without a button, only the host layout is invalidated.
        if (liveButton == null) {
            host.invalidate();
            return;
        }

        // Example: moment not live, no pending transition, view index 0 and overlays not hidden
        // give true; view index 2 alone gives false.
        boolean visible = !host.getApp().getGlModel().getMomentModel().moment.isLive() && !host.getApp().getMomentController().isLiveTransitionPending()&& host.getViewIndex() != 2 && !DebugFlags.hideOverlays;
        if(liveVisible == visible) return;
        liveVisible = visible;

        host.invalidate();
        // The forced path flips visibility at once and leaves the container's x where it is.
        if(updatePending){
            liveButton.setVisible(visible);
            updatePending = false;
            return;
        }

        if (visible) {
            liveButton.setFocusable(true);
            // A forced update may have hidden the button; off TV it slides in shown.
            if (!DeviceInfo.Companion.isTv()) liveButton.setVisible(true);
            // Slides in only once the button is attached to a parent.
            if (liveButton.parent != null) moveTo(shownX);
        }
        else {
            liveButton.setFocusable(false);
            moveTo(hiddenX);
        }
    }
}
