/*
 * Opens the Ocean landscape from the native landscape infos. Needed sound and ocean files are
 * served from a temporary folder through a local AppdataHost. The tests pump the main thread until
 * preloading ends, then flip the custom JSON settings and the season. Each flip checks the water
 * layer, the life part and the Birds count. Global device, GL and system-property state is cleared
 * after every test.
 */
package ocean

import appdatahost.AppdataHost
import creature.Birds
import device.DeviceInfo
import gl.GlInfo
import json.JsonUtil
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import platform.PlatformInfo
import rs.core.task.CompositeTask
import scene.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeInfos

class OceanLandscapeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = LandscapeContext()
    private val view = OceanLandscape()
    private var host: AppdataHost? = null

    /**
     * single throws unless exactly one info is named Ocean.
     */
    private fun open(): OceanLandscape {
        NativeLandscapeInfos.load()
        view.init(context, LandscapeInfoCollection.getAll().values.single { it.name == "Ocean" })
        return view
    }

    /**
     * Copies the custom JSON, overwrites the given booleans and applies the info. The tests then
     * see the effect immediately, without ticking.
     */
    private fun settings(vararg values: Pair<String, Boolean>) {
        val info = view.getInfo()!!
        val json = JsonUtil.toMutableMap(info.customJson)
        for ((key, value) in values) JsonUtil.putBoolean(json, key, value)
        info.customJson = JsonObject(json)
        info.apply()
    }

    private fun preloadFrom(files: Map<String, String>) {
        val dir = tmp.newFolder("files")
        // Missing parent folders are made first, so nested paths such as sound/water/... can be
        // written.
        files.forEach { (path, text) -> dir.resolve(path).apply { parentFile.mkdirs() }.writeText(text) }
        host = AppdataHost(dir).start()
        System.setProperty("appdata.host", "http://localhost:${host!!.port}")
        System.setProperty("appdata.cacheDir", tmp.newFolder("cache").path)
        val task = CompositeTask()
        view.preload(task)
        task.start()
        // A view loadTask of null counts as finished, because != false accepts null.
        PlatformInfo.getMainThread().runUntil { task.isFinished && view.loadTask?.isFinished != false }
    }

    private fun birdsAttached() = view.getRootPart().children.count { it is Birds }

    /**
     * Stops the local server and clears the properties and device and GL overrides, so they do not
     * carry over into other tests.
     */
    @After
    fun tearDown() {
        host?.stop()
        System.clearProperty("appdata.host")
        System.clearProperty("appdata.cacheDir")
        DeviceInfo.setDevice(null)
        GlInfo.setCurrent(null)
    }

    @Test
    fun preloadsStartsAndAppliesSettingsAndSeason() {
        open()
        preloadFrom(mapOf(
            "sound/water/waves_loop.ogg" to "wave samples",
            "landscape/ocean/titanic_sinking_0.ogg" to "titanic"
        ))
        view.start()
        assertTrue(view.waterLayer.getSound()!!.samples.isNotEmpty())
        assertEquals("titanic", java.io.File(view.downloadedFile!!.path).readText())
        assertTrue(view.life.parent != null)
        assertEquals(1, birdsAttached())

        settings("ice" to true, "fishAndShips" to false)
        context.getSeasons().setCurrentSeasonId("winter")
        // Ice only freezes the water once the season is winter.
        assertTrue(view.waterLayer.isFrozen())
        assertNull(view.life.parent)
        assertEquals(0, birdsAttached())
    }

    @Test
    fun failedSoundDownloadLeavesNoSoundAndStillStarts() {
        open()
        // No wave sound file is served, so the sound download fails while the ocean file still
        // loads.
        preloadFrom(mapOf("landscape/ocean/titanic_sinking_0.ogg" to "titanic"))
        view.start()
        assertNull(view.waterLayer.getSound())
        assertTrue(view.isStarted && view.life.parent != null)
    }

    @Test
    fun lifePausesOnlyInWinterWithFrozenWaterAndBirdsAreAddedOnce() {
        open().start()
        // Ice on its own in a non-winter season keeps life attached.
        settings("ice" to true)
        settings("fishAndShips" to true)
        assertTrue(view.life.parent != null)
        assertEquals(1, birdsAttached())
        context.getSeasons().setCurrentSeasonId("winter")
        assertNull(view.life.parent)
        // Turning ice off in winter attaches life again.
        settings("ice" to false)
        assertTrue(view.life.parent != null)
        settings("fishAndShips" to false)
        // A repeated false setting must not remove anything twice; the Birds count stays at 0.
        settings("fishAndShips" to false)
        assertEquals(0, birdsAttached())
        assertNull(view.life.parent)
    }

    @Test
    fun fullQualityRule() {
        // The traced cases are API 23 at 800x480 (false), API 24 at 2000x1200 (true), then
        // GlInfo(2f) with 2000x1200 (false) and with 1200x800 (true).
        DeviceInfo.setDevice("Android", 23, 800, 480)
        assertFalse(OceanLandscape.supportsFullQuality())
        DeviceInfo.setDevice("Android", 24, 2000, 1200)
        assertTrue(OceanLandscape.supportsFullQuality())
        GlInfo.setCurrent(GlInfo(2f))
        assertFalse(OceanLandscape.supportsFullQuality())
        DeviceInfo.setDevice("Android", 24, 1200, 800)
        assertTrue(OceanLandscape.supportsFullQuality())
    }
}
