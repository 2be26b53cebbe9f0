// Stand-in for the maker's rs.lib file manager: the task that watches pending file writes.
package rs.lib.mp.file;

import rs.lib.mp.task.CompositeTask;

/** Keeps the watcher of file writes. */
public final class FileManager {
    private static final CompositeTask writeTask = new CompositeTask();

    static {
        writeTask.setName("FileManager.writeTask");
        writeTask.setWatcher(true);
    }

    private FileManager() {
    }

    /** The watcher task that file writes are added to; it finishes when they all have. */
    public static CompositeTask getWriteTask() {
        return writeTask;
    }
}
