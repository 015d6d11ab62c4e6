package landscape

import sky.SkyModel

/** The model a landscape view shows: for now its sky. */
open class LandscapeModel {
    /**
     * One sky per model, created with it and never replaced.
     */
    private val skyModel = SkyModel()

    fun getSkyModel(): SkyModel = skyModel
}
