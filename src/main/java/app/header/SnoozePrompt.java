/*
 * Builds and drives an alarm prompt with Snooze and Dismiss buttons over the landscape view.
 * show() builds the row on first use, starts each button's animation, fades the row in and turns
 * on an interactive background; hide() reverses all of that and fires onClose. A button press
 * records the choice in selection before hiding, so onClose listeners can read it. hide() and
 * reset() expect the row to have been built, since they stop the animators that build() creates.
 */
package app.header;

import core.Log;

import device.DeviceInfo;

import i18n.I18n;

import layout.HorizontalLayout;

import rs.lib.gl.ui.ButtonFrame;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.ButtonSkin;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TextureAtlas;

import rs.lib.mp.event.Signal;

import yo.lib.mp.gl.core.CoreResources;

public class SnoozePrompt {
    private LandscapeView landscapeView;

    private UiControl container;
    private PulseAnimator snoozeAnimator;
    private SpinnerAnimator dismissAnimator;
    /**
     * -1 for no choice, 1 after Snooze, 2 after Dismiss; reset() sets it back to -1.
     */
    public int selection = -1;

    public SnoozePrompt(LandscapeView view) {
        this.landscapeView = view;
    }

    private EventListener snoozeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Log.info("Snooze");
            selection = 1;
            hide();
        }
    };

    private EventListener dismissListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Log.info("Dismiss");
            selection = 2;
            hide();
        }
    };


    private Button createButton() {
        Button button = new Button();
        button.name = "alarm-prompt-button";
        return button;
    }

    public Signal onClose = new Signal<>();

    private boolean shown = false;

    private void hide() {
        shown = false;

        snoozeAnimator.stop();
        dismissAnimator.stop();

        // Fades the row out rather than removing it, so getView() keeps returning the same
        // control.
        container.setTargetAlpha(0);
        // The background is turned off and made non-interactive again, and invalidate applies the
        // change.
        landscapeView.setBackgroundVisible(false);
        landscapeView.setBackgroundInteractive(false);
        landscapeView.invalidate();

        onClose.fire();
    }

    public void reset() {
        selection = -1;
        hide();
    }

    public UiControl build() {
        float uiScale = landscapeView.getStage().getUiManager().getScale();

        HorizontalLayout layout = new HorizontalLayout();
        layout.setAlign(2);
        // Wider spacing on tablets: with UI scale 2, the gap is 128 on a tablet and 32 elsewhere.
        layout.setGap((DeviceInfo.Companion.isTablet() ? 64 : 16) * uiScale);
        LayoutContainer parentContainer = new LayoutContainer(layout);
        container = parentContainer;
        // Starts transparent so the first show() fades it in via setTargetAlpha(1).
        parentContainer.setAlpha(0);

        float iconGap = 8 * uiScale;

        TextureAtlas atlas = CoreResources.getThreadInstance().getUiAtlas();

        {
            Button button = createButton();
            button.init();
            button.setIconGap(iconGap);
            button.setIconPosition(0);
            button.setIcon(new Sprite(atlas.getTexture("ic_snooze")));
            button.getLabel().setText(I18n.translate("Snooze"));
            ButtonSkin skin = (ButtonSkin) button.getDefaultSkin();
            skin.setColor(0x3375d7);
            skin.setOpacity(80);

            // Snooze pulses while the prompt is shown; Dismiss uses the spinner below.
            snoozeAnimator = new PulseAnimator(landscapeView.getLandscapeContext().ticker, button);

            button.onAction.add(snoozeListener);

            ButtonFrame buttonFrame = new ButtonFrame(button);

            parentContainer.addChild(buttonFrame);
        }

        {
            Button button = createButton();
            button.init();
            button.setIconGap(iconGap);
            button.setIconPosition(0);
            button.setIcon(new Sprite(atlas.getTexture("ic_alarm_off")));
            button.getLabel().setText(I18n.translate("Dismiss"));
            ButtonSkin skin = (ButtonSkin) button.getDefaultSkin();
            skin.setColor(0x40aa2e);
            skin.setOpacity(80);

            dismissAnimator = new SpinnerAnimator(landscapeView.getLandscapeContext().ticker, button);

            button.onAction.add(dismissListener);

            ButtonFrame buttonFrame = new ButtonFrame(button);
            parentContainer.addChild(buttonFrame);
        }

        return parentContainer;
    }

    public UiControl getView() {
        return container;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        // Builds lazily; a repeated show() reuses the same row and animators.
        if (container == null) {
            build();
        }

        snoozeAnimator.start();
        dismissAnimator.start();
        shown = true;

        container.setTargetAlpha(1);
        landscapeView.setBackgroundVisible(true);
        landscapeView.setBackgroundInteractive(true);
        landscapeView.invalidate();
    }
}
