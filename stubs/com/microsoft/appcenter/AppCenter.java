// Stub: stands for the Microsoft AppCenter SDK (not served by any registry). It records what was
// started: the application, the app secret and the services.
package com.microsoft.appcenter;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppCenter {
    private static Application application;
    private static String appSecret;
    private static final List<Class<?>> services = new ArrayList<>();

    private AppCenter() {
    }

    /** Starts the services; like the SDK, an empty secret starts nothing and a service starts once. */
    public static synchronized void start(Application application, String appSecret, Class<?>... services) {
        if (application == null || appSecret == null || appSecret.isEmpty()) return;
        AppCenter.application = application;
        AppCenter.appSecret = appSecret;
        // Services are only recorded and none of them runs, unlike the SDK, which starts each
        // service.
        for (Class<?> service : Arrays.asList(services)) {
            if (!AppCenter.services.contains(service)) AppCenter.services.add(service);
        }
    }

    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized String getAppSecret() {
        return appSecret;
    }

    public static synchronized boolean isStarted(Class<?> service) {
        return services.contains(service);
    }
}
