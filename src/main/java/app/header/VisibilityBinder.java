/*
 * Suspends the panel's content watcher while the app has not finished loading. While on stage it
 * listens on the main thread to the window's pause and resume events; each event reads
 * isLoadFinished() there and hands the result to the GL thread, where setActive() changes the
 * watcher only when the value differs.
 */
package app.header;

import base.Threads;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.preload.YoWindow;
import app.window.AppWindow;

public class VisibilityBinder extends LandscapePanel {
    private EventListener mainListener = (EventListener<Event>) event -> syncVisibility();
    private EventListener settingsListener = (EventListener<Event>) event -> syncVisibility();
    private YoWindow screen;
    /**
     * Starts true, so the watcher runs until the first sync reports otherwise.
     */
    private boolean active = true;

    public VisibilityBinder(LandscapeView view) {
        super(view.getLandscapeView());
        this.screen = view.getApp();
    }

    private void syncVisibility() {
        boolean value = screen.isLoadFinished();
        screen.getGlThreadController().post(() -> onStateChanged(value));
    }

    private void setActive(boolean value) {
        if (active == value) return;
        active = value;
        applyActive();
    }

    private void applyActive() {
        contentWatcher.setSuspended(!active);
    }

    @Override
    public void doDispose() {
        super.doDispose();
        // Clearing screen on the main thread makes later attach or detach posts return without
        // touching the window.
        Threads.getInstance().getMainController().post(() -> clearScreen());
    }

    private Unit clearScreen() {
        screen = null;
        return null;
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        Threads.getInstance().getMainController().post(() -> attachListeners());
    }

    @Override
    protected void doStageRemoved() {
        super.doStageRemoved();
        Threads.getInstance().getMainController().post(() -> detachListeners());
    }

    private Unit attachListeners() {
        AppWindow window = screen;
        if (window == null) return null;
        window.getOnPauseEvent().add(mainListener);
        screen.getOnResumeEvent().add(settingsListener);
        // Syncs once on attach, since the load state may have changed while the panel was
        // detached.
        syncVisibility();
        return null;
    }

    private Unit detachListeners() {
        if (screen == null) return null;
        screen.getOnPauseEvent().remove(mainListener);
        screen.getOnResumeEvent().remove(settingsListener);
        return null;
    }

    private Unit onStateChanged(boolean value) {
        setActive(value);
        return null;
    }
}
