package geo

import android.content.Context
import android.location.LocationManager
import android.os.Build

object GeoLocationSupport {
    /** Runtime permission requests exist from API level 23 on. */
    val canRequestPermission: Boolean
        get() = Build.VERSION.SDK_INT >= 23

    /** True when the device has a location provider other than the passive one. */
    fun isAvailable(context: Context): Boolean {
        // No location service means location is not available.
        val manager = context.getSystemService(LocationManager::class.java) ?: return false
        // The passive provider only relays fixes obtained by other providers, so on its own it
        // does not count.
        return manager.allProviders.any { it != LocationManager.PASSIVE_PROVIDER }
    }
}
