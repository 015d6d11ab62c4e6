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
            listOf("village", "village2", "town", "americana", "station", "valley", "seaside", "airport", "oriental", "ocean", "sky"),
            infos.keys.map { it.removePrefix("com.yowindow.") }
        )
        val ocean = LandscapeInfoCollection.get("com.yowindow.ocean")!!
        assertEquals(listOf("Ocean", 960, 200, 0), listOf(ocean.name, ocean.width, ocean.height, ocean.horizonLevel))
        val trials = infos.values.filter { it.trialDaysCounter == 7 && !it.rewardedTrial }.map { it.name }
        assertEquals(listOf("Station", "Ocean"), trials)
    }
}
