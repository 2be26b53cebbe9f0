// Stand-in for the maker's GL engine singleton: gives the GL thread of the current surface.
package gl;

import rs.lib.mp.thread.ThreadController;

/** The process' GL engine; its thread controller is the GL thread of the current surface. */
public class GlEngine {
    private static final GlEngine instance = new GlEngine();
    private ThreadController threadController = new ThreadController();

    public static GlEngine getInstance() {
        return instance;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    void setThreadController(ThreadController value) {
        threadController = value;
    }
}
