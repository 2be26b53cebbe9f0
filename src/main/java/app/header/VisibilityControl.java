/*
 * A debug slider that sets the visibility distance of YoModel.debugWeather and is shown only while
 * the debug option enables it. On stage add it sets a range of 50 to 10000, starts at the current
 * moment weather's resolved distance, and listens to its own changes and to option changes; stage
 * removal unsubscribes both. Each slider change clears the debug weather's visibility, then sets
 * either unlimited or the chosen distance before validate, invalidate and apply. Switching from
 * hidden to shown clears that visibility again.
 */
package app.header;

import i18n.I18n;

import rs.lib.gl.ui.Slider;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import settings.DebugOptions;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.repository.Options;
import yo.lib.mp.model.weather.MomentWeather;

public class VisibilityControl extends Slider {
    private final LandscapeView host;
    /**
     * The option change is posted to the thread controller before visibility is re-read.
     */
    private EventListener visibilityFlagListener = (EventListener<Event>) (Event event) -> getThreadController().post(() -> refreshVisibility());
    private EventListener distanceListener = (EventListener<Event>) (Event event) -> {
        float distance = getValue();
        MomentWeather w = YoModel.debugWeather;
        if (w != null && w.visibility != null) {
            w.visibility.clear();
            // The top of the range, 10000, means unlimited instead of a distance.
            if (distance == 10000) {
                w.visibility.setUnlimited(true);
            } else {
                w.visibility.raw.setDistance(distance);
            }
            w.visibility.validate();
            w.invalidate();
            w.apply();
        }
    };

    public VisibilityControl(LandscapeView host) {
        this.host = host;
    }

    private kotlin.Unit refreshVisibility() {
        setVisible(DebugOptions.isVisibilitySliderEnabled());
        return null;
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        float ds = getStage().getUiManager().getScale();
        setHeight(10 * ds);
        setMin(50);
        setMax(10000);
        float v = host.getApp().getGlModel().getMomentModel().weather.visibility.resolveDistance();
        setValue(v);
        onChange.add(distanceListener);
        setValueFormatter(new Slider.ValueFormatter() {
            @Override
            public String format(float value) {
                // Values show as whole numbers, for example 1234.6 as "1235".
                return "" + Math.round(value);
            }
        });
        setLabel(I18n.translate("Visibility") + " ");
        Options.getRead().onChange.add(visibilityFlagListener);
        setVisible(DebugOptions.isVisibilitySliderEnabled());
    }

    @Override
    public void doStageRemoved() {
        Options.getRead().onChange.removeListener(visibilityFlagListener);
        onChange.remove(distanceListener);
        super.doStageRemoved();
    }

    @Override
    public void setVisible(boolean value) {
        boolean wasVisible = isVisible();
        super.setVisible(value);
        // Only a hidden-to-shown change clears the debug weather's visibility.
        if (!value || wasVisible) return;
        MomentWeather w = YoModel.debugWeather;
        if (w != null && w.visibility != null) {
            w.visibility.clear();
            w.invalidate();
            w.apply();
        }
    }
}
