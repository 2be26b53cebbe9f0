// Stand-in for the maker's rs.lib task with children: runs them and finishes when all have finished.
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.RsError;

/**
 * A task that may have children. It runs its children side by side (a child added in mode
 * "successive" waits for the ones before it) and finishes when all of them have finished (with the first child error, if any); a task without children
 * runs until {@link #done()}, {@link #errorFinish} or {@link #cancel()}.
 */
public class Task extends BaseTask {
    /** Called when a task finishes, whether it succeeded, failed or was cancelled. */
    public interface OnFinishListener {
        void onFinish(TaskEvent event);
    }

    private static final class Child {
        final BaseTask task;
        final boolean successive;

        Child(BaseTask task, boolean successive) {
            this.task = task;
            this.successive = successive;
        }
    }

    /** Whether children run side by side unless added in mode "successive". */
    protected boolean parallel = true;
    private final List<Child> children = new ArrayList<>();
    private RsError childError;
    /** Set while starting: children added by doInit or doStart wait for afterStart. */
    private boolean starting;

    public void add(BaseTask child) {
        add(child, false, null);
    }

    /** Adds a child; with {@code start} it is started now rather than in its turn. */
    public void add(BaseTask child, boolean start) {
        add(child, start, null);
    }

    /**
     * Adds a child. With mode "successive" it waits until the children added before it have
     * finished, even in a parallel task.
     */
    public void add(BaseTask child, boolean start, String mode) {
        child.parent = this;
        children.add(new Child(child, !parallel || "successive".equals(mode)));
        if (start && !child.isStarted()) {
            child.start();
        }
        if (isRunning() && !starting) {
            startChildren();
            checkChildren();
        }
    }

    @Override
    public void start() {
        if (isFinished() && isRestartAllowed()) childError = null;
        starting = true;
        super.start();
        starting = false;
    }

    @Override
    void afterStart() {
        starting = false;
        startChildren();
        checkChildren();
    }

    @Override
    void beforeCancel() {
        for (Child c : new ArrayList<>(children)) {
            c.task.cancel();
        }
    }

    /** Whether the children should be started by this task. */
    boolean startsChildren() {
        return true;
    }

    /** Starts each waiting child whose turn has come. */
    private void startChildren() {
        if (!startsChildren()) return;
        boolean earlierPending = false;
        for (Child c : new ArrayList<>(children)) {
            if (c.successive && earlierPending) break;
            if (!c.task.isStarted()) c.task.start();
            if (!c.task.isFinished()) earlierPending = true;
        }
    }

    /** Finishes this task when it has children and all of them have finished. */
    private void checkChildren() {
        if (!isRunning() || children.isEmpty()) return;
        for (Child c : children) {
            if (!c.task.isFinished()) return;
        }
        RsError e = childError;
        afterChildrenFinished();
        if (e != null) {
            errorFinish(e);
        } else {
            done();
        }
    }

    /** Called when all children have finished, just before this task finishes. */
    void afterChildrenFinished() {
    }

    void onChildFinish(BaseTask child) {
        if (child.getError() != null && childError == null) childError = child.getError();
        if (!isRunning()) return;
        startChildren();
        checkChildren();
    }

    void clearChildren() {
        children.clear();
        childError = null;
    }
}
