package rs.core.task;

/** A task that finishes only when someone calls {@link #done()}. */
public class ManualTask extends Task {
}
