// Stand-in for the maker's rs.lib task event: names the task it is about.
package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/** An event about a task: start, progress, error or finish. */
public class TaskEvent extends Event {
    private final BaseTask task;

    public TaskEvent(String type, BaseTask task) {
        super(type);
        this.task = task;
    }

    public BaseTask getTask() {
        return task;
    }

    public BaseTask task() {
        return task;
    }
}
