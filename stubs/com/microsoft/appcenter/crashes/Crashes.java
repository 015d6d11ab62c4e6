// Stub: stands for the AppCenter SDK's Crashes service (only its class is handed to AppCenter.start).
package com.microsoft.appcenter.crashes;

public final class Crashes {
    private Crashes() {
    }
}
