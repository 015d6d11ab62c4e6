/*
 * Drives a tree of work: start runs doInit, the start signal, the children and doStart in that
 * order, and stops after any step that finished the task. Each finishing child reports to its
 * parent. The parent then fails on a required failure, or starts waiting successive children and
 * finishes once all children have. finish alone sets the finished state, running doFinish, the
 * callback function and the finish signal before telling the parent. errorFinish and cancel first
 * cancel the started children.
 */
package rs.core.task;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.RsError;
import rs.core.event.Signal;

/**
 * A unit of work that starts once and finishes once: with success ({@link #done()}), with an error
 * ({@link #errorFinish(RsError)}) or cancelled ({@link #cancel()}).
 * <p>
 * A task may hold children. They start with it (a "successive" child only after the children added
 * before it have finished), and a task that has children finishes by itself when its last child does,
 * after that child's finish listeners ran, so a listener may still add children. A child that fails
 * fails its parent unless it was added as optional.
 */
public class Task {
    public static final String PARALLEL = "parallel";
    public static final String SUCCESSIVE = "successive";

    private static final class Child {
        final Task task;
        final boolean optional;
        final boolean successive;

        Child(Task task, boolean optional, boolean successive) {
            this.task = task;
            this.optional = optional;
            this.successive = successive;
        }
    }

    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();

    private String name;
    private Task parent;
    private final List<Child> children = new ArrayList<>();
    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;
    private boolean started;
    /**
     * True from the beginning of start until doStart returns or the task finishes; while it holds,
     * child finishes leave the completion check to start.
     */
    private boolean starting;
    private boolean finished;
    private boolean success;
    private boolean cancelled;
    /**
     * Set by errorFinish and cancel before the children are cancelled, so the children's finishes
     * are ignored and a second errorFinish or cancel does nothing.
     */
    private boolean closing;
    private RsError error;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Function1<? super TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> fun) {
        onFinishCallbackFun = fun;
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

    public boolean isSuccess() {
        return finished && success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public RsError getError() {
        return error;
    }

    public List<Task> getChildren() {
        List<Task> list = new ArrayList<>();
        for (Child child : children) list.add(child.task);
        return list;
    }

    public void add(Task task) {
        add(task, false, PARALLEL);
    }

    public void add(Task task, boolean optional) {
        add(task, optional, PARALLEL);
    }

    public void add(Task task, boolean optional, String mode) {
        if (finished) throw new IllegalStateException("Task " + name + " is finished, can't add " + task.getName());
        task.parent = this;
        children.add(new Child(task, optional, SUCCESSIVE.equals(mode)));
        // On a task that is past start, the new child starts at once, unless it is successive and
        // an earlier child is unfinished.
        if (started && !starting) {
            startChildren();
            // A child that finished before it was added never told this parent, since finish only
            // notifies the parent it had at that time, so it is reported here.
            if (task.isFinished()) onChildFinish(task);
        }
    }

    public void start() {
        if (started) return;
        started = true;
        starting = true;
        doInit();
        // doInit, a start listener or a child may already have finished the task, for example
        // through done or cancel, and then the later steps are skipped.
        if (finished) return;
        onStartSignal.dispatch(new TaskEvent("start", this));
        if (finished) return;
        startChildren();
        if (finished) return;
        doStart();
        starting = false;
        // The completion check runs only once start is over, so a CompositeTask with no children
        // finishes here.
        if (!finished) checkChildrenDone();
    }

    /** Finishes the task with success. */
    public void done() {
        finish(true);
    }

    public void errorFinish(RsError e) {
        if (finished || closing) return;
        error = e;
        closing = true;
        cancelChildren();
        finish(false);
    }

    public void cancel() {
        if (finished || closing) return;
        cancelled = true;
        closing = true;
        cancelChildren();
        doCancel();
        finish(false);
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(TaskEvent e) {
    }

    /** A task without children finishes by itself at start only when this is true. */
    protected boolean finishesWithoutChildren() {
        return false;
    }

    private void startChildren() {
        boolean earlierDone = true;
        for (Child child : new ArrayList<>(children)) {
            // With child A and then child B added as successive, B starts only once A has
            // finished. While A runs, the loop stops at B, and A's finish runs this loop again.
            if (child.successive && !earlierDone) break;
            if (!child.task.isStarted()) {
                child.task.start();
                if (finished) return;
            }
            if (!child.task.isFinished()) earlierDone = false;
        }
    }

    private void cancelChildren() {
        for (Child child : new ArrayList<>(children)) {
            if (!child.task.isFinished() && child.task.isStarted()) child.task.cancel();
        }
    }

    private void onChildFinish(Task task) {
        if (finished || closing) return;
        Child entry = null;
        for (Child child : children) {
            if (child.task == task) entry = child;
        }
        if (entry == null) return;
        // A required child that failed or was cancelled fails this task with the child's error, or
        // with childFailed when it has none, as a cancelled child does.
        if (!task.isSuccess() && !entry.optional && !cancelled) {
            RsError e = task.getError();
            errorFinish(e != null ? e : new RsError("childFailed", "Child task failed: " + task.getName()));
            return;
        }
        if (starting) return;
        startChildren();
        if (!finished) checkChildrenDone();
    }

    private void checkChildrenDone() {
        // Without children, a plain Task keeps running until done, errorFinish or cancel is
        // called, while a subclass returning true finishes here.
        if (children.isEmpty()) {
            if (finishesWithoutChildren()) done();
            return;
        }
        for (Child child : children) {
            if (!child.task.isFinished()) return;
        }
        done();
    }

    private void finish(boolean success) {
        if (finished) return;
        // A task finished before start counts as started, so a later start returns at once.
        if (!started) {
            started = true;
        }
        starting = false;
        finished = true;
        this.success = success;
        TaskEvent e = new TaskEvent("finish", this);
        doFinish(e);
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(e);
        onFinishSignal.dispatch(e);
        if (parent != null) parent.onChildFinish(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
