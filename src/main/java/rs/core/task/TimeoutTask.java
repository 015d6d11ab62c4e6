package rs.core.task;

import platform.PlatformInfo;

/**
 * Runs its task for at most the given time. When the task finishes first, this task finishes as it
 * did; when the time runs out, the task is cancelled and this one finishes, so the work around it goes on.
 */
public class TimeoutTask extends Task {
    private final long timeoutMs;
    private final Task task;

    public TimeoutTask(long timeoutMs, Task task) {
        this.timeoutMs = timeoutMs;
        this.task = task;
    }

    @Override
    protected void doStart() {
        task.onFinishSignal.add(e -> {
            if (isFinished()) return;
            // A cancelled inner task, including one cancelled by the timer, counts as success.
            if (task.isSuccess() || task.isCancelled()) done();
            else errorFinish(task.getError());
        });
        // The timer stays queued after an early finish; the isFinished check makes it do nothing.
        // It fires only while the main thread is pumped.
        PlatformInfo.getMainThread().postDelayed(() -> {
            if (isFinished()) return;
            task.cancel();
            done();
        }, timeoutMs);
        // Listener and timer are set up before start, so a task that finishes at once is still
        // caught.
        task.start();
    }

    @Override
    protected void doCancel() {
        if (task.isRunning()) task.cancel();
    }
}
