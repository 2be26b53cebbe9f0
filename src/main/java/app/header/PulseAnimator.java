/*
 * Makes a button pulse in scale on every ticker frame with a 4-second cycle. start registers a
 * one-shot stage-added listener, which centres the pivot so scaling grows from the middle, and the
 * frame listener. The frame listener waits until the button is on stage with a nonzero width, then
 * accumulates ticker time. stop detaches the frame listener and restores scale 1.
 */
package app.header;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.pixi.Bounds;

import timing.Ticker;

public class PulseAnimator {
	private long elapsedTime = 0;
	private Ticker ticker;
	private Button target;
	private Bounds bounds = null;

	private EventListener frameListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (target.getStage() == null) return; 
			// bounds are captured once the target has a size
			if (bounds == null) {
				if (target.getWidth() == 0) return;
				Bounds bounds = new Bounds();
				bounds.setX(target.getX());
				bounds.setY(target.getY());
				bounds.setWidth(target.getWidth());
				bounds.setHeight(target.getHeight());
				PulseAnimator.this.bounds = bounds;
			}
			// Within each period the eased value rises 0→1 by a half cosine over the first 30%,
			// holds 1 until 35%, then falls back over the rest. Example: p = 0.15 gives cos(1.5π)
			// = 0, so easedValue is 0.5 and scale 1.1.
			elapsedTime += ticker.delta;
			long period = 4 * 1000;
			float p = elapsedTime % period / (float) period;
			float easedValue;
			if (p < 0.3f) {
				easedValue = (float) (0.5 + Math.cos((p / 0.3f + 1f) * Math.PI) / 2);
			} else if (p < 0.35f) {
				easedValue = 1;
			} else {
				easedValue = 1 - (float) (0.5 + Math.cos(((p - 0.35f) / 0.7f + 1) * Math.PI) / 2);
			}
			// scale pulses between 1 and 1.2
			float s = 1f + (1.2f - 1f) * easedValue;
			target.setScaleX(s);
			target.setScaleY(s);
		}
	};

	/**
	 * Removes itself after the first stage attach. validate runs before the pivot is set so width
	 * and height are current.
	 */
	private EventListener stageAddedListener = new EventListener() {
		@Override
		public void onEvent(Object t) {
			target.getIcon().setFiltering(4);
			target.getBackground().setFiltering(4);
			target.getOnAddedToStage().remove(this);
			target.validate();
			target.setPivotX(target.getWidth() / 2);
			target.setPivotY(target.getHeight() / 2);
		}
	};

	public PulseAnimator(Ticker ticker, Button target) {
		this.target = target;
		this.ticker = ticker;
	}

	public void start() {
		target.getOnAddedToStage().add(stageAddedListener);
		ticker.onTick.add(frameListener);
	}

	public void stop() {
		ticker.onTick.remove(frameListener);
		target.setScaleX(1);
		target.setScaleY(1);
	}

}
