package tween;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import animation.Animation;
import java.util.ArrayList;

/**
 * Moves one float property of a display object from its current value to a target over a
 * duration, on the thread's looper (an Android ValueAnimator). Listeners hear start, end and
 * cancel.
 */
public class Tween extends Animation {
    /** Reads and writes the tweened property. */
    public interface Property {
        float get();

        void set(float value);
    }

    private final Property property;
    private long duration = 300;
    private float target;
    private ValueAnimator animator;

    public Tween(Property property) {
        this.property = property;
    }

    public void setDuration(long value) {
        duration = value;
    }

    public void setTarget(float value) {
        target = value;
    }

    /** The same as {@link #setTarget(float)}. */
    public void setTargetValue(float value) {
        setTarget(value);
    }

    /** Starts from the property's current value toward the target. */
    @Override
    public void start() {
        ValueAnimator a = ValueAnimator.ofFloat(property.get(), target);
        a.setDuration(duration);
        a.addUpdateListener(va -> property.set((Float) va.getAnimatedValue()));
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator x) {
                for (Listener l : new ArrayList<>(listeners)) l.onAnimationStart(Tween.this);
            }

            @Override
            public void onAnimationCancel(Animator x) {
                for (Listener l : new ArrayList<>(listeners)) l.onAnimationCancel(Tween.this);
            }

            @Override
            public void onAnimationEnd(Animator x) {
                if (animator == x) animator = null;
                for (Listener l : new ArrayList<>(listeners)) l.onAnimationEnd(Tween.this);
            }
        });
        animator = a;
        a.start();
    }

    /** Stops where it is; listeners hear cancel, then end. */
    @Override
    public void cancel() {
        ValueAnimator a = animator;
        if (a != null) a.cancel();
    }

    /** The same as {@link #cancel()}: the property stays where it is. */
    public void stop() {
        cancel();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }
}
