/*
 * A vertically swipeable header panel whose y follows a two-state SwipeController and whose open
 * progress is reported to the host during drags. Swipe start begins a host drag, each position
 * change floors y and forwards progress, and swipe end finishes the drag and posts the resulting
 * state to the main thread. There it is stored in header prefs, and after a close it may show a
 * header guide slide. setOpen runs one programmatic transition at a time and sets visibility when
 * the swipe ends. setLocked(true) attaches the controller to this component, setLocked(false)
 * detaches it, and doDispose unregisters the listeners and detaches.
 */
package app.header;

import androidx.fragment.app.Fragment;

import app.guide.GuideAnchor;
import app.guide.GuideController;
import app.guide.HeaderTrialGuideSlide;
import app.main.MainFragment;

import rs.lib.mp.event.Signal;

import platform.Platform;

import rs.lib.gl.ui.SwipeController;
import rs.lib.gl.ui.SwipeEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiManager;

import settings.HeaderPrefs;
import prefs.Prefs;

public class SwipePanel extends UiComponent {
    private LandscapeView host;
    protected SwipeController swipeController;
    private boolean dragging = false;
    private boolean transitioning = false;
    private float lastProgress = 0;
    private boolean locked = false;

    public Signal openedSignal = new Signal<>();
    public Signal closedSignal = new Signal<>();

    /**
     * Example: with e.inverted set, a panel in state 0 reports isOpen false to the host.
     */
    private final EventListener swipeStartListener = (EventListener<Event>) (Event event) -> {
        SwipeEvent e = (SwipeEvent)event;
        dragging = true;
        float progress = computeProgress(getY());
        boolean wasOpen = isSwipeOpen();
        boolean isOpen = e.inverted ? !isSwipeOpen() : wasOpen;
        host.startDrag(progress, isOpen);
        openedSignal.dispatch(null);
    };

    private EventListener positionListener = (EventListener<Event>) (Event e) -> {
        float y = swipeController.getPosition();
        applyY(y);
    };

    private void applyY(float y) {
        // y is floored so the panel sits on whole pixels; progress is computed from the unfloored
        // value.
        super.setY((float) Math.floor(y));
        float progress = lastProgress = computeProgress(y);
        host.updateDrag(progress);
    }

    private EventListener swipeEndListener = (EventListener<Event>) (Event e) -> {
        host.finishDrag();

        // State 0 counts as open, matching isSwipeOpen.
        boolean isOpen = swipeController.getState() == 0;
        // Posted, so applyPanelState rechecks isDisposed, because the panel may be disposed before
        // it runs.
        Platform.getInstance().getMainThreadController().post(()->applyPanelState(isOpen));
        dragging = false;
        closedSignal.dispatch(null);
    };

    private kotlin.Unit applyPanelState(boolean isOpen) {
        if (isDisposed()) return null;
        // Acts only when the state differs from the one stored in header prefs.
        if (HeaderPrefs.isOpen() == isOpen) return null;
        HeaderPrefs.setOpen(isOpen);
        if (isOpen) {
            Prefs.onHeaderOpened();
            return null;
        }

        // Read before onHeaderClosed(), which marks the guide as shown.
        boolean guideShown = Prefs.isHeaderGuideShown();
        Prefs.onHeaderClosed();
        // App role 2 never gets the guide slide.
        if (host.getApp().getRole() == 2) return null;
        Fragment fragment = host.getApp().getFragment();
        final boolean showGuide = !guideShown && fragment instanceof MainFragment;
        if (!showGuide) return null;
        GuideController guideController = ((MainFragment)fragment).getGuideController();
        // No second header guide slide is stacked when one is already current.
        if (guideController.getCurrent() instanceof HeaderTrialGuideSlide) {
            return null;
        }

        HeaderTrialGuideSlide headerTrialGuideSlide = new HeaderTrialGuideSlide(guideController);
        headerTrialGuideSlide.setAnchor(GuideAnchor.HEADER);
        headerTrialGuideSlide.modal = true;
        guideController.show(headerTrialGuideSlide);
        return null;
    }


    public SwipePanel(LandscapeView host) {
        this.host = host;
        setInteractive(true);
        swipeController = new SwipeController();
        // Two states, range 400, minimum position 0, no snap threshold and no bounce;
        // setSwipeRange can change the range later.
        swipeController.setOrientation(1);
        swipeController.onSwipeStart.add(swipeStartListener);
        swipeController.onPositionChange.add(positionListener);
        swipeController.onSwipeEnd.add(swipeEndListener);
        swipeController.setDirection(1);
        swipeController.setStateCount(2);
        swipeController.setRange(400);
        swipeController.setMinPosition(0);
        swipeController.setSnapThreshold(0);
        swipeController.bounceEnabled = false;
    }

    private float computeProgress(float y) {
        float range = swipeController.getRange();
        // Example: range 400 and y -100 give -y/range 0.25 and progress 0.75; y 0 or above gives
        // 1, and y -400 or below gives 0.
        float progress = 1 - Math.min(1, Math.max(0, -y / range));
        return progress;
    }

    private float getSwipeRange() {
        return swipeController.getRange();
    }

    public SwipeController getSwipeController() {
        return swipeController;
    }

    @Override
    protected void doDispose() {
        swipeController.onSwipeStart.removeListener(swipeStartListener);
        swipeController.onPositionChange.removeListener(positionListener);
        swipeController.onSwipeEnd.removeListener(swipeEndListener);
        setLocked(false);
        super.doDispose();
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        // Only touches in the top band, as tall as the swipe range, hit the panel.
        return super.hitTest(localX, localY) && localY < getSwipeRange();
    }

    public boolean isSwipeOpen() {
        return swipeController.getState() == 0;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void reset() {
        swipeController.snapTo(0);
    }

    private void onSwipeFinished(boolean value, Event event) {
        transitioning = false;
        setVisible(value);
    }

    public void setOpen(final boolean value) {
        UiManager uiManager = getStage().getUiManager();
        float s = uiManager.getScale();
        // Overlapping calls are ignored until onSwipeFinished, fired once by the next swipe end,
        // clears the flag.
        if (transitioning) return;
        transitioning = true;
        swipeController.onSwipeEnd.addOnce((EventListener<Event>) (event)-> onSwipeFinished(value, event));
        if (value) {
            setVisible(true);
            // Opening makes the panel visible first, then snaps the controller to its current
            // state.
            getSwipeController().snapTo(getSwipeController().getState());
            return;
        }

        // Closing animates to -340 times the UI scale; visibility turns false when the swipe end
        // arrives.
        swipeController.animateTo(-340 * s);
    }

    public void setSwipeRange(float swipeRange) {
        // The controller is updated only on a real range change.
        if (swipeController.getRange() == swipeRange) return;
        swipeController.setRange(swipeRange);
        swipeController.update();
    }

    public void setLocked(boolean locked) {
        if (this.locked == locked) return;
        this.locked = locked;
        if (locked) {
            swipeController.attach(this);
            return;
        }
        swipeController.detach();
    }
}
