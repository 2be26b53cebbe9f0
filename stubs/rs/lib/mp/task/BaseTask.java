// Stand-in for the maker's rs.lib base task: start, progress, error, cancel and finish with callbacks.
package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Signal;

/**
 * A unit of work. {@link #start()} calls {@link #doInit()} and {@link #doStart()}; the task then
 * runs until {@link #done()}, {@link #errorFinish} or {@link #cancel()}. On finish it calls
 * {@link #doFinish}, {@link #onFinishSignal} and then the finish callbacks (which may dispose it), then tells its parent.
 */
public class BaseTask {
    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onProgressSignal = new Signal<>();
    public final Signal<TaskEvent> onErrorSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    public Task.OnFinishListener onFinishCallback;

    Task parent;
    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;
    private String name;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private boolean disposed;
    private boolean restartAllowed;
    private RsError error;
    private TaskEvent errorEvent;
    private long startMs;
    private int units;
    private int totalUnits;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Function1<? super TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> f) {
        onFinishCallbackFun = f;
    }

    /** Whether a finished task may be started again. */
    public boolean isRestartAllowed() {
        return restartAllowed;
    }

    public void setRestartAllowed(boolean value) {
        restartAllowed = value;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return started && !finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public RsError getError() {
        return error;
    }

    /** The event dispatched on {@link #onErrorSignal} when the task failed, or null. */
    public TaskEvent getErrorEvent() {
        return errorEvent;
    }

    /** When the task was started, in milliseconds since the epoch. */
    public long getStartMs() {
        return startMs;
    }

    public int getUnits() {
        return units;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    /** Starts the task; a started task is not started again unless it has finished and restart is allowed. */
    public void start() {
        if (started) {
            if (!finished || !restartAllowed) return;
            finished = false;
            cancelled = false;
            error = null;
            errorEvent = null;
        }
        started = true;
        startMs = System.currentTimeMillis();
        onStartSignal.dispatch(new TaskEvent("start", this));
        doInit();
        if (finished) return;
        doStart();
        if (finished) return;
        afterStart();
    }

    /** Called first on start; a subclass may add children here. */
    protected void doInit() {
    }

    /** Called on start, after {@link #doInit()}. */
    protected void doStart() {
    }

    /** Called on finish, before the finish callbacks. */
    protected void doFinish(TaskEvent e) {
    }

    /** Called at the end of {@link #start()} while the task is still running. */
    void afterStart() {
    }

    /** Called by {@link #cancel()} before the task finishes. */
    void beforeCancel() {
    }

    /** Finishes the task successfully, if it has not finished yet. */
    public void done() {
        if (finished) return;
        finish();
    }

    /** Finishes the task with an error; {@link #onErrorSignal} is dispatched after the finish. */
    public void errorFinish(RsError error) {
        if (finished) return;
        this.error = error;
        errorEvent = new TaskEvent("error", this);
        finish();
        onErrorSignal.dispatch(errorEvent);
    }

    /** Finishes the task as cancelled. */
    public void cancel() {
        if (finished) return;
        cancelled = true;
        beforeCancel();
        finish();
    }

    /** Records progress and dispatches {@link #onProgressSignal}. */
    public void progress(int units, int totalUnits) {
        this.units = units;
        this.totalUnits = totalUnits;
        onProgressSignal.dispatch(new TaskEvent("progress", this));
    }

    /** Cancels the task if it is running and drops its callbacks and listeners. */
    public void dispose() {
        if (disposed) return;
        if (isRunning()) cancel();
        disposed = true;
        onFinishCallback = null;
        onFinishCallbackFun = null;
        onStartSignal.removeAll();
        onProgressSignal.removeAll();
        onErrorSignal.removeAll();
        onFinishSignal.removeAll();
    }

    private void finish() {
        finished = true;
        if (!started) {
            started = true;
            startMs = System.currentTimeMillis();
        }
        TaskEvent e = new TaskEvent("finish", this);
        doFinish(e);
        onFinishSignal.dispatch(e);
        if (onFinishCallback != null) onFinishCallback.onFinish(e);
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(e);
        if (parent != null) parent.onChildFinish(this);
    }

    /** Marks a task that has not run as running again (for a watcher). */
    void reopen() {
        started = true;
        finished = false;
        startMs = System.currentTimeMillis();
    }

    /** Marks the task finished without callbacks (for an empty watcher). */
    void markFinished() {
        started = true;
        finished = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
