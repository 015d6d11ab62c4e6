/*
 * Makes a Task on demand, and ThreadTask calls it on its posted thread.
 */
package rs.core.task;

public interface TaskBuilder {
    Task build();
}
