package rs.core.task;

/** A task that does nothing itself: it finishes when its children have, or at start if it has none. */
public class CompositeTask extends Task {
    /**
     * Without this, a task with no children would never finish by itself.
     */
    @Override
    protected boolean finishesWithoutChildren() {
        return true;
    }
}
