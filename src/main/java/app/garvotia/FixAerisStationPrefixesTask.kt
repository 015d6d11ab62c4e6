/*
 * Walks every stored location that has station info, and for those whose current provider is
 * "aeris" rewrites the station id. A leading "pws:" is removed, then "PWS_" is added unless the id
 * already begins with "PWS_" or "MID_". Each such location is applied; at the end the collection
 * is committed, the location manager invalidated and a state flag set, then the task completes.
 */
package app.garvotia

import util.Logger
import location.LocationInfoCollection
import logging.LogBackend
import rs.core.task.Task
import runtime.AppRuntime
import yo.core.options.StateOptions

class FixAerisStationPrefixesTask : Task() {
    override fun doStart() {
        LogBackend.e("FixAerisStationPrefixesTask.doStart()")

        val locationManager = AppRuntime.getModel().getLocationManager()

        for (entry in LocationInfoCollection.getAll().entries) {
            val info = entry.value
            val station = info.getStationInfo() ?: continue

            val currentProviderId = info.findProviderId("current")
            Logger.i("station, id=${station.id}, location=${info.name}, provider=$currentProviderId")

            if ("aeris" != currentProviderId) {
                // Non-aeris locations are still applied, just without any id change.
                info.apply()
                continue
            }

            var id = station.id
            var changed = false

            // Example: "pws:ABC" becomes "ABC" here and "PWS_ABC" below, while "pws:MID_7" ends as
            // "MID_7"; a null id skips both steps.
            id?.let {
                if (it.startsWith("pws:")) {
                    Logger.i("aeris \"pws:\" prefix stripped.")
                    id = it.substring(4)
                    changed = true
                }
            }
            id?.let {
                if (it.indexOf("PWS_") != 0 && it.indexOf("MID_") != 0) {
                    Logger.i("aeris \"pws_\" prefix missing. Adding the prefix to StationInfo.id")
                    id = "PWS_" + it
                    changed = true
                }
            }

            if (changed) {
                Logger.i("updating StationInfo.id with id=$id")
                station.id = id
                // Only ids that were actually rewritten get their change record marked before
                // apply().
                info.getChange().setAll(true)
            }

            info.apply()
        }

        LocationInfoCollection.commit()
        locationManager.invalidate()
        StateOptions.setAerisPrefixesFixed(true)
        done()
    }
}
