/*
 * Registers six locations in the shared LocationInfoCollection, clears the stored fix flag, then
 * starts AppRuntime once to check how Aeris station ids are rewritten. The test counts
 * location-manager change events and ready actions, and it checks the flag. A second start shows
 * the flag keeps the rewrite from running again. The locations and options live in process-wide
 * stores, so their order matters: they are set up before the first start and read after each one.
 */
package app.garvotia

import common.Action
import location.LocationInfo
import location.LocationInfoCollection
import location.StationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.event.EventListener
import runtime.AppRuntime
import yo.core.options.StateOptions
import yo.lib.mp.model.YoModel

class FixAerisStationPrefixesTaskTest {
    /**
     * Each call also puts the new info into the process-wide LocationInfoCollection, so the
     * start-up code sees it without being handed a list.
     */
    private fun location(id: String, provider: String, station: String?) =
        LocationInfo(id, id, station?.let { StationInfo(it) }, mapOf("current" to provider)).also {
            LocationInfoCollection.put(it)
        }

    /**
     * Reads the id back from the stored collection, not from the local object, and gives null when
     * the location or its station is absent.
     */
    private fun stored(id: String) = LocationInfoCollection.getStored(id)?.getStationInfo()?.id

    @Test
    fun startUpRewritesAerisStationIdsOnce() {
        location("a", "aeris", "pws:ABC1")
        location("b", "aeris", "XYZ")
        location("c", "aeris", "MID_7")
        location("d", "aeris", "PWS_1")
        location("e", "foreca", "pws:Q")
        location("f", "aeris", null)
        StateOptions.setAerisPrefixesFixed(false)
        var invalidated = 0
        YoModel.locationManager.onChange.add(EventListener { invalidated++ })
        var readyRuns = 0
        AppRuntime.runWhenReady(object : Action {
            override fun run() {
                readyRuns++
            }
        })

        AppRuntime.start()

        // Only Aeris ids change: "pws:ABC1" becomes "PWS_ABC1" and "XYZ" becomes "PWS_XYZ".
        // "MID_7" and "PWS_1" stay as they are, and the Foreca "pws:Q" is untouched.
        assertEquals(listOf("PWS_ABC1", "PWS_XYZ", "MID_7", "PWS_1", "pws:Q"), listOf("a", "b", "c", "d", "e").map { stored(it) })
        // All the rewrites together raise a single change event, not one per location.
        assertEquals(1, invalidated)
        assertEquals(1, readyRuns)
        assertTrue(StateOptions.isAerisPrefixesFixed())

        // The recorded fix keeps a later start-up from running the migration again.
        location("g", "aeris", "NEW")
        AppRuntime.start()
        assertEquals("NEW", stored("g"))
        // The count is still one from the first start, so the second start raised no change event.
        assertEquals(1, invalidated)
    }
}
