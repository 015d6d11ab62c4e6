package creature

import landscape.LandscapePart

/**
 * A flock of birds flying at [distance] from the viewer, in the layer named [layerName]. Their
 * drawing and flight belong to the GL renderer (a stand-in here); this part keeps their settings.
 */
class Birds(val distance: Float, name: String, val layerName: String) : LandscapePart(name) {
    var birdKind = "bird"
    /**
     * Altitude and spread are written only through their setters below, which check no range.
     */
    var altitude = 0f
        private set
    var spread = 0f
        private set

    fun setAltitude(altitude: Float) {
        this.altitude = altitude
    }

    fun setSpread(spread: Float) {
        this.spread = spread
    }
}
