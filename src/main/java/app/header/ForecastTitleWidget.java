/*
 * Shows a non-interactive button as the translated "Weather forecast" title, styled with the
 * theme's title font once the widget reaches a stage, because the theme is read from the stage.
 */
package app.header;

import i18n.I18n;

import rs.lib.gl.ui.ContentPane;
import rs.lib.mp.gl.ui.Button;

import text.FontStyle;

public class ForecastTitleWidget extends ContentPane {

    public ForecastTitleWidget() {
        super(createContent());
    }

    private static Button createContent() {
        return new Button();
    }

    @Override
    protected void doStageAdded() {
        FontStyle uiStyle = getStage().getUiManager().getTheme().getTitleFontStyle();
        Button label = (Button) getContent();
        label.fontStyle = uiStyle;
        label.getTextField().setText(I18n.translate("Weather forecast"));
        label.setInteractive(false);
        label.apply();
    }
}
