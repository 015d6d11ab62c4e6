/*
 * Keeps listeners in the order they were added and calls each one with a dispatched value; add and
 * remove only forward to the named methods.
 */
package rs.core.event;

import java.util.ArrayList;
import java.util.List;

/** A multi-listener signal; a listener may add or remove listeners while it is being dispatched. */
public class Signal<T> {
    private final List<EventListener<T>> listeners = new ArrayList<>();

    public void add(EventListener<T> listener) {
        addListener(listener);
    }

    public void addListener(EventListener<T> listener) {
        // A listener already present is not added twice, so it gets each value once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(EventListener<T> listener) {
        listeners.remove(listener);
    }

    public void remove(EventListener<T> listener) {
        removeListener(listener);
    }

    public void removeAll() {
        listeners.clear();
    }

    public void dispatch(T value) {
        // Iterating a copy lets listeners change the list during a dispatch. The contains check
        // skips a listener removed earlier in the same dispatch, while one added during it waits
        // for the next dispatch.
        for (EventListener<T> listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) listener.onEvent(value);
        }
    }
}
