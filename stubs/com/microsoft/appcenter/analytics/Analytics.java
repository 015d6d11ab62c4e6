// Stub: stands for the AppCenter SDK's Analytics service (only its class is handed to AppCenter.start).
package com.microsoft.appcenter.analytics;

public final class Analytics {
    private Analytics() {
    }
}
