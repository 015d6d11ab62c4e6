package geo

import android.Manifest

object GeoPermissions {
    /** The permissions location detection asks for. */
    fun getRequired(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
