/*
 * Loads the built-in landscape infos twice and checks that the collection holds each of the eleven
 * landscapes once, in registration order. It also checks Ocean's size and horizon, and that only
 * Station and Ocean carry a 7-day trial that is not rewarded.
 */
package yo.lib.mp.model.landscape

import org.junit.Assert.assertEquals
import org.junit.Test

class NativeLandscapeInfosTest {
    @Test
    fun loadRegistersAllBuiltInLandscapesWithTheirTrials() {
        NativeLandscapeInfos.load()
        NativeLandscapeInfos.load()

        val infos = LandscapeInfoCollection.getAll()
        assertEquals(
            listOf("Village", "Experiment", "Town", "Americana", "Station", "Valley", "Seaside", "Airport", "Pagoda", "Ocean", "Sky"),
            infos.values.map { it.name }
        )
        val ocean = infos.values.single { it.name == "Ocean" }
        assertEquals(listOf("Ocean", 960, 200, 0), listOf(ocean.name, ocean.width, ocean.height, ocean.horizonLevel))
        val trials = infos.values.filter { it.trialDaysCounter == 7 && !it.rewardedTrial }.map { it.name }
        assertEquals(listOf("Station", "Ocean"), trials)
    }
}
