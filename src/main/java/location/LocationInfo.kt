package location

/**
 * A saved location: its name, the weather station it reads and the weather provider for each
 * request ("current", "forecast", ...).
 */
class LocationInfo(
    val id: String,
    var name: String?,
    private val stationInfo: StationInfo?,
    private val providers: Map<String, String>
) {
    /**
     * One change record per info, reused across applies.
     */
    private val change = LocationInfoChange()

    fun getStationInfo(): StationInfo? = stationInfo

    fun findProviderId(request: String): String? = providers[request]

    fun getChange(): LocationInfoChange = change

    /** Stages the changed fields for the next [LocationInfoCollection.commit]. */
    fun apply() {
        // With nothing changed since the last apply, nothing is staged.
        if (!change.isAll()) return
        // A copy is staged, so edits made after apply don't reach it.
        LocationInfoCollection.stage(this)
        // Reset, so the next apply stages again only after a new change.
        change.setAll(false)
    }

    /** A copy that later edits of this info don't reach. */
    internal fun copy(): LocationInfo = LocationInfo(id, name, stationInfo?.let { StationInfo(it.id) }, providers)
}
