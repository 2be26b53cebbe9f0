// Stand-in for the maker's landscape context: the landscape's moment, light, sky and stage; no drawing.
package yo.lib.mp.gl.landscape.core;

import render.StageRenderer;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.ValueEvent;
import sound.SoundManager;
import timing.Ticker;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * What a landscape needs from its window: the moment model ({@link #data}), the sound manager,
 * the stage model and the light. {@link #onChange} sends a {@link ValueEvent} whose value is a
 * {@link ContextDelta}.
 */
public class LandscapeContext {
    public final StageRenderer renderer;
    public final MomentModel data;
    public final SoundManager soundManager;
    public final StageModel stage;
    public final Signal<ValueEvent> onChange = new Signal<>();
    /** Landscape light, an RGB colour. */
    public final ObservableValue<Integer> light = new ObservableValue<>(0xffffff);
    public final Sky sky = new Sky();
    public final Appearance appearance = new Appearance();
    public final Ticker ticker = new Ticker();
    public boolean previewMode;
    private boolean glModelSet;
    private boolean skipLoading;
    private boolean visible = true;

    public LandscapeContext(StageRenderer renderer, MomentModel data, SoundManager soundManager) {
        this.renderer = renderer;
        this.data = data;
        this.soundManager = soundManager;
        this.stage = renderer.getStageModel();
        stage.landscapeContext = this;
        // Frames run while the renderer is not paused (see StageRenderer.setPaused).
        if (!renderer.isPaused()) ticker.start();
    }

    public boolean isGlModelSet() {
        return glModelSet;
    }

    public void setGlModelSet(boolean value) {
        glModelSet = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSkipLoading() {
        return skipLoading;
    }

    public void setSkipLoading(boolean value) {
        skipLoading = value;
    }

    /** The landscape sky. */
    public static class Sky {
        private boolean sunVisible = true;

        public boolean isSunVisible() {
            return sunVisible;
        }

        public void setSunVisible(boolean value) {
            sunVisible = value;
        }
    }

    /** How the landscape looks at the moment. */
    public static class Appearance {
        private boolean dark;

        public boolean isDark() {
            return dark;
        }
    }
}
