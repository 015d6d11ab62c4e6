// Stub: stands for the AppCenter SDK's future: consumers get the value once it is complete.
package com.microsoft.appcenter.utils.async;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs consumers on the completing or calling thread, unlike the SDK future, which runs them on
 * the UI thread.
 */
public final class AppCenterFuture<T> {
    private boolean done;
    private T value;
    private final List<AppCenterConsumer<T>> consumers = new ArrayList<>();

    public void complete(T value) {
        List<AppCenterConsumer<T>> waiting;
        synchronized (this) {
            if (done) return;
            done = true;
            this.value = value;
            waiting = new ArrayList<>(consumers);
            consumers.clear();
        }
        for (AppCenterConsumer<T> consumer : waiting) consumer.accept(value);
    }

    public void thenAccept(AppCenterConsumer<T> consumer) {
        synchronized (this) {
            if (!done) {
                consumers.add(consumer);
                return;
            }
        }
        consumer.accept(value);
    }
}
