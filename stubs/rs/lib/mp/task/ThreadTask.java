// Stand-in for the maker's rs.lib thread task: builds and runs a task on a given thread controller.
package rs.lib.mp.task;

import kotlin.jvm.functions.Function0;
import rs.lib.mp.thread.ThreadController;

/**
 * On start, posts to the thread controller a step that builds the task with the factory and runs
 * it as this task's child; this task finishes when that one does.
 */
public class ThreadTask extends Task {
    private final ThreadController threadController;
    private final Function0<? extends BaseTask> factory;
    private BaseTask task;

    public ThreadTask(ThreadController threadController, Function0<? extends BaseTask> factory) {
        this.threadController = threadController;
        this.factory = factory;
    }

    /** The task the factory built, or null before it runs. */
    public BaseTask getTask() {
        return task;
    }

    @Override
    protected void doStart() {
        threadController.post(() -> {
            if (isFinished()) return;
            task = factory.invoke();
            add(task, true);
        });
    }
}
