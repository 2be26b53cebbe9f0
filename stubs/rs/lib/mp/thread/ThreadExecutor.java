// Stand-in for the maker's rs.lib thread executor: runs submitted work on a thread controller.
package rs.lib.mp.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs submitted work later, in order, on its thread controller. */
public class ThreadExecutor {
    private final ThreadController threadController;
    private int pending;

    public ThreadExecutor(ThreadController threadController) {
        this.threadController = threadController;
    }

    /** Posts the work to the controller's thread. */
    public void submit(Function0<Unit> f) {
        pending++;
        threadController.post(() -> {
            pending--;
            f.invoke();
        });
    }

    /** Whether submitted work is still waiting to run. */
    public boolean isRunning() {
        return pending > 0;
    }
}
