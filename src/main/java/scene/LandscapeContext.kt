package scene

import platform.MainThread
import platform.PlatformInfo

/** What a landscape view shows around its own content: the view mode (4 = its special sky) and the season. */
open class LandscapeContext(var mode: Int = 0) {
    private val seasons = Seasons()

    fun getSeasons(): Seasons = seasons

    // The grandpa scenes read the context under these names; viewMode is the same value as mode.
    var viewMode: Int by this::mode
    private val weather = Weather()
    val moment = Moment()
    val daylight = Daylight(moment)
    private val lighting = Lighting(daylight)
    private val model = Model()

    /**
     * season, getSeason and getSeasons return the same instance.
     */
    fun season(): Seasons = seasons

    fun getSeason(): Seasons = seasons

    fun weather(): Weather = weather

    fun getLighting(): Lighting = lighting

    fun getModel(): Model = model

    /**
     * Asks the platform for the main thread on each call.
     */
    fun getThread(): MainThread = PlatformInfo.getMainThread()

    /** The context's model: its clock. */
    class Model {
        val clock = Clock()
    }
}
