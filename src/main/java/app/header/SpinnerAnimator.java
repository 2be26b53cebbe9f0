/*
 * Rocks a button around its center on ticker ticks while started: each 3000-unit period starts
 * with a short motion, either a full turn or a sine wiggle of up to 15 degrees, and rests at zero
 * otherwise. start() also sets the pivot once the button reaches a stage; stop() unsubscribes and
 * resets rotation to zero.
 */
package app.header;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;

import timing.Ticker;

public class SpinnerAnimator {
    private Ticker ticker;
    private long elapsedTime = 0;
    private Button view;

    public SpinnerAnimator(Ticker ticker, Button view) {
        this.view = view;
        this.ticker = ticker;
    }

    private EventListener addedListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            // One-shot: the validated size gives the center for the pivot, so the button turns
            // about its middle.
            view.getOnAddedToStage().remove(this);
            view.validate();
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
        }
    };


    public void start() {
        view.getOnAddedToStage().add(addedListener);
        ticker.onTick.add(tickListener);
    }

    public void stop() {
        ticker.onTick.remove(tickListener);
        view.setRotation(0);
    }

    private EventListener tickListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Ticks are skipped while the button is off stage, so elapsed time does not advance
            // then.
            if (view.getStage() == null) {
                return;
            }

            long period = 3000;
            float element = 0.2f;

            elapsedTime += ticker.delta;
            // Motion fills the first 20% of each period. Example: elapsed 27300 gives phase 0.1
            // and over 9, so the full turn is at 180 degrees; elapsed 300 gives sin(10) times 15,
            // about -8.2 degrees.
            float phase = (elapsedTime % period) / (float) period;

            long over = (long) ((float) elapsedTime / (float) period);
            if (phase <= element) {
                // Every tenth period makes a full turn, the other periods wiggle.
                boolean over10 = (over % 10) == 9;
                double v;
                if (over10) {
                    v = phase / element * 1f * 360f;
                } else {
                    v = Math.sin(phase / element * 20f) * 15.0;
                }
                float angleRad = (float) (v * Math.PI / 180);
                view.setRotation(angleRad);
            } else {
                view.setRotation(0);
            }
        }
    };
}
