package ocean

import landscape.LandscapePart
import water.WaterLayer

/**
 * The fish and ships on the ocean's water. Their drawing and motion belong to the GL renderer (a
 * stand-in here); this part keeps the track or shot arrangement the landscape asks for.
 */
class OceanLife(val waterLayer: WaterLayer) : LandscapePart("life") {
    var trackId: String? = null
        private set
    var isArrangedForShot = false
        private set

    /**
     * Clears both the track and the shot arrangement; arrangeForShot and selectTrack set them
     * again.
     */
    fun reset() {
        trackId = null
        isArrangedForShot = false
    }

    fun arrangeForShot() {
        isArrangedForShot = true
    }

    /** Plays a surprise track, e.g. "titanic" or "yellowSubmarine". */
    fun selectTrack(trackId: String) {
        // Replaces any track selected before, until reset clears it.
        this.trackId = trackId
    }
}
