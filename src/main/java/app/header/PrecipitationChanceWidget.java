/*
 * Shows a two-part label, the precipitation kind and its chance as a percentage, for the weather
 * of the global moment. The constructor builds two non-interactive buttons in a horizontal
 * container, hides the pane and subscribes to moment model changes; each change and each refresh
 * call reruns updateLabels. The widget is visible only when a probability exists, debug flags
 * allow it, no live transition is pending and the host shows view 0. The host layout is
 * invalidated only when visibility flips, and dispose removes the subscription.
 */
package app.header;

import app.preload.YoWindow;

import core.DebugFlags;

import i18n.I18n;

import layout.HorizontalLayout;

import rs.lib.gl.ui.ContentPane;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiManager;

import kotlin.jvm.internal.Intrinsics;

import yo.lib.mp.model.weather.part.Precipitation;

public class PrecipitationChanceWidget {
    private LandscapeView host;
    private ContentPane widget;
    private Button chanceText;
    private Button percentageText;
    private final EventListener onChangeListener;

    public PrecipitationChanceWidget(LandscapeView host) {
        // Stored in a final field so dispose removes the same listener instance.
        onChangeListener = (EventListener<Event>) (Event event) -> onChange(event);
        this.host = host;

        UiManager uiManager = host.getStage().getUiManager();
        HorizontalLayout layout = new HorizontalLayout();
        LayoutContainer container = new LayoutContainer(layout);

        Button chanceText = new Button();
        chanceText.name = "yo-transparent-button";
        this.chanceText = chanceText;
        chanceText.setInteractive(false);
        chanceText.init();
        // The touching sides of the two parts have zero padding, so the label and the percentage
        // sit together.
        chanceText.setPaddingRight(0);
        chanceText.getTextField().setFontStyle(uiManager.getTheme().getSmallFontStyle());
        container.addChild(this.chanceText);

        Button percentageText = new Button();
        percentageText.name = "yo-transparent-button";
        this.percentageText = percentageText;
        percentageText.setInteractive(false);
        percentageText.init();
        // Zero minimum width lets the percentage part shrink to its text.
        percentageText.setMinWidth(0);
        percentageText.setPaddingLeft(0);
        percentageText.getTextField().setFontStyle(uiManager.getTheme().getSmallFontStyle());
        container.addChild(this.percentageText);

        widget = new ContentPane(container);
        widget.name = "precipitationChance";
        widget.setInteractive(false);
        widget.setVisible(false);

        host.getApp().getGlModel().getMomentModel().onChange.add(onChangeListener);
        updateLabels();
    }

    private void onChange(Event event) {
        updateLabels();
    }

    private void updateLabels() {
        YoWindow app = host.getApp();
        Precipitation p = app.getGlModel().getMomentModel().weather.sky.precipitation;
        // NaN stands for missing precipitation and hides the widget below.
        float probability = p.have() ? p.probability : Float.NaN;
        boolean visible = !Float.isNaN(probability) && !DebugFlags.hidePrecipitation && !DebugFlags.hideOverlays && !app.getMomentController().isLiveTransitionPending() && host.getViewIndex() == 0;
        if (widget.isVisible() != visible) {
            widget.setVisible(visible);
            host.invalidate();
        }

        // While hidden, the texts are not updated and keep their previous values.
        if (!visible) return;
        String text;
        // Any mode other than rain or snow uses the generic precipitation wording.
        if (Intrinsics.areEqual(p.mode, "rain")) {
            text = I18n.translate("Rain chance");
        } else if (Intrinsics.areEqual(p.mode, "snow")) {
            text = I18n.translate("Snow chance");
        } else {
            text = I18n.translate("Precipitation chance");
        }
        chanceText.setText(text);
        // Example: probability 0.375 gives 37.5, which Math.round turns into 38, so the text is
        // "38%".
        text = Math.round(probability * 100) + "%";
        percentageText.setText(text);
    }

    public void dispose() {
        host.getApp().getGlModel().getMomentModel().onChange.remove(onChangeListener);
    }

    public UiComponent getWidget() {
        return widget;
    }

    public void refresh() {
        updateLabels();
    }
}
