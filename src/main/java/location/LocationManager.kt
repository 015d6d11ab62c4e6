package location

import geo.GeoLocationMonitor
import rs.core.event.Event
import rs.core.event.Signal

/** The app's locations as the rest of the model sees them. */
class LocationManager {
    /** Dispatched by [invalidate]: whatever was derived from the location infos must be read again. */
    val onChange = Signal<Event>()

    /**
     * One monitor per manager, created with it.
     */
    private val geoLocationMonitor = GeoLocationMonitor()

    fun getGeoLocationMonitor(): GeoLocationMonitor = geoLocationMonitor

    fun invalidate() {
        // Listeners get no detail of what changed. They read the infos again.
        onChange.dispatch(Event("change"))
    }
}
