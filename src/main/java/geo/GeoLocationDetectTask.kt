/*
 * Runs the monitor's location detection on the calling thread and finishes as soon as it returns,
 * whether or not a location was found.
 */
package geo

import android.content.Context
import rs.core.task.Task

/** Detects the device location through [monitor]. */
class GeoLocationDetectTask(private val monitor: GeoLocationMonitor, private val context: Context) : Task() {
    init {
        name = "GeoLocation detect"
    }

    override fun doStart() {
        monitor.detect(context)
        done()
    }
}
