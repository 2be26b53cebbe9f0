// Stand-in for the maker's rs.lib task builder: makes a task when asked.
package rs.lib.mp.task;

/** Creates a new task on each call. */
public interface TaskBuilder {
    Task build();
}
