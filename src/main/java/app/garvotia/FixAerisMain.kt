/*
 * Seeds the location collection with one entry per argument, starts the runtime, then prints each
 * location's given station id beside the stored one, and the aeris flag afterwards.
 */
@file:JvmName("FixAerisMain")

package app.garvotia

import location.LocationInfo
import location.LocationInfoCollection
import location.StationInfo
import runtime.AppRuntime
import yo.core.options.StateOptions

/**
 * Runs the aeris station-prefix migration as start-up does, on locations given as
 * `name,provider,stationId` arguments, and prints each location before and after.
 */
fun main(args: Array<String>) {
    if (args.isEmpty()) {
        println("usage: FixAerisMain name,provider,stationId ...")
        return
    }
    val before = LinkedHashMap<String, String?>()
    args.forEachIndexed { i, arg ->
        val (name, provider, station) = arg.split(",", limit = 3)
        val info = LocationInfo("location$i", name, StationInfo(station), mapOf("current" to provider))
        LocationInfoCollection.put(info)
        before[info.id] = station
    }
    // Runs after the seeding, so start-up finds these locations.
    AppRuntime.start()
    for (info in LocationInfoCollection.getAll().values) {
        val stored = LocationInfoCollection.getStored(info.id)?.getStationInfo()?.id
        println("${info.name} (${info.findProviderId("current")}): ${before[info.id]} -> $stored")
    }
    println("aerisPrefixesFixed=${StateOptions.isAerisPrefixesFixed()}")
}
