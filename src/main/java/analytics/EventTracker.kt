package analytics

import util.Logger

/** Records app events; no analytics backend is linked, so events go to the log. */
object EventTracker {
    fun logEvent(name: String, params: Map<String, String>?) {
        // Only the name reaches the log; params are ignored and may be null.
        Logger.i("event: $name")
    }
}
