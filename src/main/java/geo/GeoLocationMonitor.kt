package geo

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

/** Follows where the device is; [getSettings] says whether the user lets the app do so. */
class GeoLocationMonitor {
    class Settings {
        private var enabled = true

        fun isEnabled(): Boolean = enabled

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    private val settings = Settings()

    /** The last detected location, null until one is found. */
    var location: Location? = null
        private set

    fun getSettings(): Settings = settings

    /** Takes the newest last known location of the enabled providers, when a location permission is granted. */
    fun detect(context: Context) {
        // Either permission is enough. With neither granted, detect returns and keeps the previous
        // location.
        val granted = GeoPermissions.getRequired().any {
            context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted) return
        // Without a location service there is nothing to read.
        val manager = context.getSystemService(LocationManager::class.java) ?: return
        // Only enabled providers count. Providers with no last known fix are skipped, and the fix
        // with the latest time wins.
        val found = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        // A detection that finds nothing keeps the earlier location instead of clearing it.
        if (found != null) location = found
    }
}
