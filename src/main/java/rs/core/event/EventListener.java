/*
 * A single-method callback that receives each value a signal dispatches.
 */
package rs.core.event;

public interface EventListener<T> {
    void onEvent(T value);
}
