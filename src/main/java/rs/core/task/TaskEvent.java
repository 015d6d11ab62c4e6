/*
 * An Event that carries its type and the Task it concerns, fixed at construction.
 */
package rs.core.task;

import rs.core.event.Event;

public class TaskEvent extends Event {
    private final Task task;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
