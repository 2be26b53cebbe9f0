// Stand-in for the maker's rs.lib parallel task: runs its children side by side.
package rs.lib.mp.task;

/**
 * A task whose children run at the same time; it finishes when all have finished. Without
 * children it runs until {@link #done()}.
 */
public class ParallelTask extends Task {
    public ParallelTask() {
        parallel = true;
    }
}
