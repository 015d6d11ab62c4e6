package ads

import android.os.Build

/** Whether this device can show ads; the ad SDKs need API level 23 or later. */
object AdsSupport {
    /**
     * A plain API level check; it does not test whether an ad SDK is present.
     */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 23
}
