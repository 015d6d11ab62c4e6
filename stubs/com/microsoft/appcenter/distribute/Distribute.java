// Stub: stands for the AppCenter SDK's Distribute service. setEnabled is the service's enabled
// switch; the service counts as enabled when it was started and its switch is on.
package com.microsoft.appcenter.distribute;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.utils.async.AppCenterFuture;

public final class Distribute {
    private static boolean enabled = true;

    private Distribute() {
    }

    /**
     * Returns nothing, where the SDK's setEnabled returns a future.
     */
    public static synchronized void setEnabled(boolean enabled) {
        Distribute.enabled = enabled;
    }

    public static synchronized AppCenterFuture<Boolean> isEnabled() {
        AppCenterFuture<Boolean> future = new AppCenterFuture<>();
        future.complete(AppCenter.isStarted(Distribute.class) && enabled);
        return future;
    }
}
