package animation;

import java.util.ArrayList;

/** Something that runs over time and tells its listeners when it starts, repeats, ends or is cancelled. */
public abstract class Animation {
    /** Hears an animation's start, repeat, end and cancel. */
    public interface Listener {
        void onAnimationStart(Animation animation);

        void onAnimationRepeat(Animation animation);

        void onAnimationEnd(Animation animation);

        void onAnimationCancel(Animation animation);
    }

    protected final ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();
}
