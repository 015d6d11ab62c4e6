/*
 * Defers building and starting the inner task to a post on the thread, then mirrors that task's
 * outcome onto this one.
 */
package rs.core.task;

import platform.MainThread;

/** Builds its task on the given thread when started, runs it there and finishes as it does. */
public class ThreadTask extends Task {
    private final MainThread thread;
    private final TaskBuilder builder;
    private Task task;

    public ThreadTask(MainThread thread, TaskBuilder builder) {
        this.thread = thread;
        this.builder = builder;
    }

    @Override
    protected void doStart() {
        thread.post(() -> {
            // A cancel before the post runs leaves the inner task never built.
            if (isFinished()) return;
            task = builder.build();
            task.onFinishSignal.add(e -> {
                // Skips mirroring once this task has already finished.
                if (isFinished()) return;
                if (task.isSuccess()) done();
                else if (task.isCancelled()) cancel();
                else errorFinish(task.getError());
            });
            task.start();
        });
    }

    @Override
    protected void doCancel() {
        // The task is null until the post runs; only a still-running inner task is cancelled.
        if (task != null && task.isRunning()) task.cancel();
    }
}
