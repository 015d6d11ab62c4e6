package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import rs.core.event.Signal

/**
 * A landscape's metadata: its id, name and sizes (pixels of the landscape picture; the horizon is a
 * y in it), its own settings ([customJson]) and how it can be tried before it is bought.
 */
class LandscapeInfo(
    val id: String,
    val name: String?,
    val width: Int?,
    val height: Int?,
    val horizonLevel: Int?
) {
    /** The landscape's own settings, read by its view; edit, then [apply]. */
    var customJson: JsonObject = JsonObject(emptyMap())

    /** Days of a free trial; 0 when the landscape has none. */
    var trialDaysCounter: Int = 0

    /** Whether the landscape can be tried by watching a rewarded ad. */
    var rewardedTrial: Boolean = true

    /** Dispatched by [apply], for the views that show this landscape. */
    val onChange = Signal<LandscapeInfo>()

    /**
     * Dispatches even when nothing changed. Listeners get this same info and must re-read every
     * field.
     */
    fun apply() {
        onChange.dispatch(this)
    }

    /**
     * customJson and onChange are left out of this text.
     */
    override fun toString(): String =
        "LandscapeInfo(id=$id, name=$name, size=${width}x$height, horizonLevel=$horizonLevel, " +
            "trialDaysCounter=$trialDaysCounter, rewardedTrial=$rewardedTrial)"
}
