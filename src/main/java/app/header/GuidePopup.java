/*
 * Shows a one-shot guide for a landscape button. show() replaces any guide already attached to the
 * host, routes the button's clicks to onFinish, optionally places a translated tooltip anchored to
 * the button, and subscribes to touch, resize and after-layout events. The first tap elsewhere
 * either hides the tooltip or ends the guide, depending on action. Every exit goes through
 * finish(), which restores the host's click handler, disposes the tooltip, unsubscribes, clears
 * the host's guide reference and dispatches a GuideEvent whose action field carries the exit code.
 */
package app.header;

import device.DeviceInfo;

import i18n.I18n;

import rs.lib.gl.ui.Tooltip;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Stage;

import rs.lib.mp.event.Signal;

public class GuidePopup {
    /**
     * Exit codes reported in GuideEvent.action: dismiss() sends EXIT_DISMISS, and a click on the
     * host button sends EXIT_KEEP.
     */
    public static int EXIT_DISMISS = 1;
    public static int EXIT_KEEP = 2;

    /**
     * Values for the public action field, read by tapListener on an outside tap; any other value
     * makes that tap throw.
     */
    public static int ACTION_CLOSE = 1;
    public static int ACTION_HIDE = 2;

    private final LandscapeButtonController host;
    private String message;
    private Tooltip bubble;
    private EventListener bubbleHiddenListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Only the change to the closed state ends the guide; clearing bubble first keeps
            // finish() from disposing a tooltip that has already closed.
            if (bubble.state == Tooltip.STATE_CLOSED) {
                bubble = null;
                dismiss();
            }
        }
    };

    private EventListener tapListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            InteractionEvent mouseEvent = (InteractionEvent) event;
            // Taps on the host button itself are left to the click handler (onFinish), so they do
            // not count as outside taps.
            if (mouseEvent.target == host.getButton()) {
                return;
            }
            LandscapeView landscape = host.getLandscape();
            Stage stage = landscape.getStage();
            // The tap listener removes itself after the first outside tap, so with ACTION_HIDE the
            // tooltip is hidden once and later taps are ignored while the guide stays registered
            // on the host.
            if (dismissPending) {
                stage.getInteractionManager().getOnTouch().remove(tapListener);
                dismissPending = false;
            }
            if (action == ACTION_HIDE) {
                if (bubble != null) {
                    bubble.setVisible(false);
                }
            } else if (action == ACTION_CLOSE) {
                dismiss();
            } else {
                throw new RuntimeException("Unexpected action");
            }
        }
    };

    private EventListener resizeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (bubble == null) {
                return;
            }
            boolean portrait = bubble.getStage().isPortraitOrientation();
            boolean mobile = DeviceInfo.Companion.isPhone();
            boolean bubbleVisible = true;
            // Same rule as show(): on a phone the tooltip is shown only in portrait; when visible
            // it is re-anchored to the button's new position.
            if (!portrait && mobile) {
                bubbleVisible = false;
            }
            bubble.setVisible(bubbleVisible);
            if (bubbleVisible) {
                Rectangle bubbleRect = computeBubbleRect();
                bubble.setAnchorRect(bubbleRect);
            }
        }
    };

    private EventListener layoutListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (bubble == null) {
                return;
            }
            Rectangle bubbleRect = computeBubbleRect();
            bubble.setAnchorRect(bubbleRect);
        }
    };

    /**
     * Installed as the host's click handler while the guide is shown: runs the constructor
     * callback, or the host's normal clickAction when none was given, then ends the guide with
     * EXIT_KEEP.
     */
    private Runnable onFinish = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.run();
            } else {
                host.clickAction.run();
            }
            finish(EXIT_KEEP);
        }
    };

    public static class GuideEvent extends Event {
        public final GuidePopup guide;
        public final int action;

        public GuideEvent(GuidePopup guidePopup, int action) {
            super("buttonGuide");
            this.guide = guidePopup;
            this.action = action;
        }
    }

    public Signal events = new Signal<>();
    private Runnable callback;
    private boolean dismissPending;
    public int action = ACTION_CLOSE;

    public GuidePopup(LandscapeButtonController host, Runnable callback) {
        this.host = host;
        this.callback = callback;
    }

    private Point tempPoint = new Point();

    /**
     * Maps the button's local origin to stage coordinates. If the rectangle lies entirely above or
     * left of the stage, it is moved so its far edge touches 0: a 40-high button at y = -80
     * becomes y = -40.
     */
    private Rectangle computeBubbleRect() {
        Button button = host.getButton();
        float x = 0;
        float y = 0;

        tempPoint.x = x;
        tempPoint.y = y;
        button.localToGlobal(tempPoint, tempPoint);

        Rectangle result = new Rectangle(tempPoint.x, tempPoint.y, button.getWidth(), button.getHeight());
        if (result.getY() + result.getHeight() < 0) {
            result.setY(0 - result.getHeight());
        }
        if (result.getX() + result.getWidth() < 0) {
            result.setX(0 - result.getWidth());
        }
        return result;
    }

    private void finish(int exit) {

        // Undoes show(): the host gets back its plain click action and visibility state before the
        // tooltip and subscriptions are released, and the event is dispatched last, after the host
        // no longer references this guide.
        host.clickHandler = host.clickAction;
        host.onHidden();
        LandscapeView landscape = host.getLandscape();
        if (bubble != null) {
            bubble.dispose();
        }
        // dismissPending tells whether tapListener is still attached, so it is removed at most
        // once whether a tap or finish() comes first.
        if (dismissPending) {
            Stage stage = landscape.getStage();
            stage.getInteractionManager().getOnTouch().remove(tapListener);
            dismissPending = false;
        }
        host.getLandscape().getOnAfterLayout().remove(layoutListener);
        landscape.getStage().onResize.remove(resizeListener);
        host.setGuideController(null);
        events.dispatch(new GuideEvent(this, exit));
    }

    public void dismiss() {
        finish(EXIT_DISMISS);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        // Only one guide per host: an earlier one is dismissed, firing its own EXIT_DISMISS event,
        // before this one registers.
        GuidePopup prevGuide = host.getGuideController();
        if (prevGuide != null) {
            prevGuide.dismiss();
        }
        host.setGuideController(this);
        host.clickHandler = onFinish;
        host.onVisible();

        host.getLandscape().getOnAfterLayout().add(layoutListener);
        LandscapeView landscape = host.getLandscape();

        Stage stage = landscape.getStage();
        float uiScale = stage.getUiManager().getScale();

        // With no message no tooltip is created, but clicks, taps and resizes are still routed to
        // this guide.
        if (message != null) {
            bubble = new Tooltip();
            bubble.onStateChange.addListener(bubbleHiddenListener);
            // The width limit scales with the UI: at scale 2 the tooltip wraps at 600.
            bubble.setMaxWidth(300 * uiScale);
            bubble.setText(I18n.translate(message));
            landscape.addChild(bubble);
            Rectangle bubbleRect = computeBubbleRect();
            bubble.setAnchorRect(bubbleRect);

            boolean portrait = stage.isPortraitOrientation();
            boolean mobile = DeviceInfo.Companion.isPhone();
            boolean bubbleVisible = portrait || !mobile;
            if (bubbleVisible) {
                bubble.show();
            } else {
                bubble.hide();
            }
        }
        dismissPending = true;
        stage.getInteractionManager().getOnTouch().add(tapListener);
        stage.onResize.add(resizeListener);
    }
}
