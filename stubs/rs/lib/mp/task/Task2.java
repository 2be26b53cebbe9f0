// Stand-in for the maker's rs.lib task callback names: both are the task's finish callback.
package rs.lib.mp.task;

/** Holds the finish-callback names some callers use; each is a {@link Task.OnFinishListener}. */
public final class Task2 {
    private Task2() {
    }

    public interface OnFinishListener extends Task.OnFinishListener {
    }

    public interface FinishCallback extends Task.OnFinishListener {
    }
}
