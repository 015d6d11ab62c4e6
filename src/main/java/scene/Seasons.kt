package scene

import rs.core.event.Event
import rs.core.event.Signal

/** The current season ("spring", "summer", "autumn", "winter"); [onChange] fires when it changes. */
open class Seasons {
    val onChange = Signal<Event>()
    private var currentSeasonId = "summer"

    fun getCurrentSeasonId(): String = currentSeasonId

    fun id(): String = currentSeasonId

    fun getId(): String = currentSeasonId

    fun setCurrentSeasonId(id: String) {
        // Setting the same id is ignored and dispatches nothing; any string is accepted.
        if (id == currentSeasonId) return
        currentSeasonId = id
        onChange.dispatch(Event("change"))
    }
}
