// Stub: stands for the AppCenter SDK's result callback.
package com.microsoft.appcenter.utils.async;

public interface AppCenterConsumer<T> {
    void accept(T value);
}
