package ocean

import json.JsonUtil
import kotlinx.serialization.json.JsonObject
import platform.PlatformInfo
import rs.core.task.CompositeTask
import scene.LandscapeContext
import yo.lib.mp.model.appdata.AppdataFileDownloadTask
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeInfos

/**
 * Opens the Ocean landscape as the app's landscape host does: init, preload against the app-data host
 * (setting appdata.host), start, then the settings ice on / fishAndShips off and the winter season.
 */
fun main() {
    // Posted work runs only while this queue is pumped by runUntil or runPending below.
    val mainThread = PlatformInfo.getMainThread()
    NativeLandscapeInfos.load()
    // single throws unless exactly one landscape is named Ocean.
    val info = LandscapeInfoCollection.getAll().values.single { it.name == "Ocean" }
    val context = LandscapeContext()
    val view = OceanLandscape()
    view.init(context, info)

    println("App-data host: ${AppdataFileDownloadTask.host()}")
    val preloadTask = CompositeTask()
    preloadTask.name = "OceanMain.preload"
    view.preload(preloadTask)
    preloadTask.start()
    // runUntil gives up after ten seconds, so the preload may still be running; it then prints as
    // failed with a null message.
    mainThread.runUntil { preloadTask.isFinished }
    println("Preload: " + if (preloadTask.isSuccess) "ok" else "failed (${preloadTask.error?.message})")
    // The sound is decoded after its download, outside the preload.
    mainThread.runUntil { view.loadTask?.isFinished != false }
    view.start()
    report("Started", view)

    val json = JsonUtil.toMutableMap(info.customJson)
    JsonUtil.putBoolean(json, "ice", true)
    JsonUtil.putBoolean(json, "fishAndShips", false)
    // The edited map takes effect only once it is stored in customJson and applied.
    info.customJson = JsonObject(json)
    info.apply()
    context.getSeasons().setCurrentSeasonId("winter")
    report("Ice on, fish and ships off, winter", view)

    view.dispose()
    // Runs work that dispose posted before the program returns.
    mainThread.runPending()
}

private fun report(title: String, view: OceanLandscape) {
    println("$title:")
    println("  ${view.waterLayer}")
    println("  life attached: ${view.life.parent != null}")
    println("  birds attached: ${view.getRootPart().children.any { it is creature.Birds }}")
    println("  sound set: ${view.waterLayer.getSound() != null}")
    println("  titanic file: ${view.downloadedFile}")
}
