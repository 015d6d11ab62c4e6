package yo.core.options

/** Flags that record what the app has already done once. */
object StateOptions {
    /**
     * Both flags start false and are plain fields, so they are reset whenever the process
     * restarts.
     */
    private var aerisPrefixesFixed = false
    private var locationPermissionRequested = false

    fun isAerisPrefixesFixed(): Boolean = aerisPrefixesFixed

    fun setAerisPrefixesFixed(value: Boolean) {
        aerisPrefixesFixed = value
    }

    fun isLocationPermissionRequested(): Boolean = locationPermissionRequested

    fun setLocationPermissionRequested(value: Boolean) {
        locationPermissionRequested = value
    }
}
