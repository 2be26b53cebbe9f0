// Stand-in for the maker's rs.lib composite task: runs children side by side, or watches tasks run elsewhere.
package rs.lib.mp.task;

/**
 * A task whose children run at the same time unless added as "successive". As a watcher it
 * starts nothing: it counts as finished while every task added to it has finished, and each time
 * the last one finishes it dispatches its finish.
 */
public class CompositeTask extends Task {
    private boolean watcher;

    public CompositeTask() {
        parallel = true;
    }

    public void setWatcher(boolean watcher) {
        this.watcher = watcher;
        if (watcher && !isStarted()) markFinished();
    }

    @Override
    public void add(BaseTask child, boolean start, String mode) {
        if (watcher && isFinished() && !child.isFinished()) {
            clearChildren();
            reopen();
        }
        super.add(child, start, mode);
    }

    @Override
    boolean startsChildren() {
        return !watcher;
    }

    @Override
    void afterChildrenFinished() {
        if (watcher) clearChildren();
    }
}
