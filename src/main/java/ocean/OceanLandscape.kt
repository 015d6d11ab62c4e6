/*
 * Builds an ocean scene as a landscape view: a water layer with sky reflection, an ocean-life part
 * and a flock of seagulls. doInit creates these objects, doCreateLayers configures the water from
 * the landscape's custom JSON and the device quality check, and doPreload fetches water sounds on
 * the main thread under a timeout. doStart sets up the projector and reflection, then applies
 * custom settings before deciding whether life is shown. The lateinit fields are filled in doInit,
 * so every later hook depends on it having run first.
 */
package ocean

import creature.Birds

import device.DeviceInfo

import download.DownloadTask

import gl.GlInfo

import json.JsonUtil

import kotlin.math.max

import landscape.CollectionUtils
import landscape.LandscapeView
import landscape.SkyGradient
import landscape.WaterReflection

import platform.PlatformInfo

import projection.Projector

import rs.core.file.File
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.task.TaskBuilder
import rs.core.task.TaskEvent
import rs.core.task.ThreadTask
import rs.core.task.TimeoutTask
import rs.lib.mp.pixi.RenderCapabilities

import scene.LandscapeContext

import sky.SkyModel

import water.WaterLayer
import water.WaterPreloadTask
import water.WaterSound

import yo.lib.mp.model.appdata.AppdataFileDownloadTask
import yo.lib.mp.model.landscape.LandscapeInfoDelta

class OceanLandscape : LandscapeView() {
    lateinit var waterLayer: WaterLayer
    lateinit var life: OceanLife
    private lateinit var birds: Birds
    lateinit var reflection: WaterReflection
    /**
     * Holds the sound load started by startSoundLoad; it stays null if the download failed, and
     * doDispose cancels it.
     */
    var loadTask: WaterSound.LoadTask? = null
    /**
     * Set only when the appdata sound download succeeds; otherwise it stays null.
     */
    var downloadedFile: File? = null
    /**
     * Read by applyCustomSettings, defaulting to true, and it controls both the birds and the
     * ocean life; it is false until doStart applies settings.
     */
    private var fishAndShips: Boolean = false

    override fun doInit() {
        setCollectionUtils(CollectionUtils(this))
        getViewport().setOffset(0f, 0f)
        getViewport().setScale(1f)
        waterLayer = WaterLayer(getViewport())
        life = OceanLife(waterLayer)

        // Added unconditionally here; updateLife later detaches it when fishAndShips is off or the
        // water is frozen in winter.
        getRootPart().add(life)

        birds = Birds(300f, "birds", "life")
        val b = birds
        b.setAltitude(-100f)
        b.birdKind = "seagull"
        b.setSpread(0f)
        getRootPart().add(b)
        // The reflection is only created here; doStart puts it in the display tree and gives it
        // its sky source.
        reflection = WaterReflection(context)
        if (context.mode == 4) {
            getSky().setGradient(SkyGradient(-0xb78c6a, -0x936749, -0x8d531c))
        }
    }

    override fun doCreateLayers() {
        // checkNotNull throws IllegalStateException when no info is set; a missing "sand" key
        // gives true and a missing "ice" key gives false.
        val landscapeInfo = checkNotNull(this.getInfo())
        val customJson = landscapeInfo.customJson
        val sand = JsonUtil.getBoolean(customJson, "sand", true)
        val ice = JsonUtil.getBoolean(customJson, "ice", false)
        val container = getRootPart().getContainer()
        var layer = waterLayer
        layer.setReflection(reflection)
        layer.setX(0f)
        layer.setY(0f)
        layer.setBounds(getViewWidth(), getHorizonY())
        val quality = supportsFullQuality()
        layer.setWaves(quality)
        layer.setSand(sand)
        layer.setFoam(false)
        layer.setSunGlare(true)
        layer.setRipples(quality)
        layer.setSparkles(quality)
        // Smoothing needs both the device check and renderer support for high quality.
        layer.setSmoothing(quality and RenderCapabilities.isHighQualitySupported())
        layer.setIce(ice)
        // Index 0 places the water behind every other child of the root container.
        container.addChildAt(layer, 0)
    }

    override fun doPreload(parent: CompositeTask) {
        val loadTask = CompositeTask()
        loadTask.setName("OceanLandscape.preloadTask")

        val landscapeContext = context
        // The builder runs on the main thread and creates two independent downloads inside one
        // composite.
        val mainThreadTask = ThreadTask(PlatformInfo.getMainThread(), object: TaskBuilder {
            override fun build(): Task {
                val main = CompositeTask()
                main.setName("Ocean.main")
                val soundDownloadTask = WaterSound.createDownloadTask()
                soundDownloadTask.setOnFinishCallbackFun { it: TaskEvent -> startSoundLoad(soundDownloadTask, this@OceanLandscape, landscapeContext, it) }
                main.add(soundDownloadTask)
                val titanicSoundTask = AppdataFileDownloadTask("landscape/ocean/titanic_sinking_0.ogg", 604800000L)
                titanicSoundTask.setOnFinishCallbackFun { it: TaskEvent -> saveDownloadedFile(this@OceanLandscape, it) }
                main.add(titanicSoundTask)
                return main
            }

            private fun startSoundLoad(downloadTask: DownloadTask, landscape: OceanLandscape, context: LandscapeContext, event: TaskEvent) {
                // On a failed download no load task is made, so there is no water sound and
                // loadTask stays null.
                if (!downloadTask.isSuccess()) return
        
                val file = downloadTask.getResult().getPath()
                val loadTask = WaterSound.createLoadTask(context, File(file))
                loadTask.setOnFinishCallbackFun { it: TaskEvent -> addSoundLayer(loadTask, landscape, context, it) }
                // This load is started on its own rather than added to the preload composite, so
                // the preload can finish before the sound is ready.
                loadTask.start()
                landscape.loadTask = loadTask
            }
        
            private fun addSoundLayer(loadTask: WaterSound.LoadTask, landscape: OceanLandscape, context: LandscapeContext, event: TaskEvent) {
                // A successful load with zero samples also leaves the water silent.
                if (!loadTask.isSuccess() || loadTask.getSamples().size == 0) return
        
                val waterLayer = landscape.waterLayer
                val effectPlayer = WaterSound(context, loadTask)
                effectPlayer.setLooping(true)
                waterLayer.setSound(effectPlayer)
            }
        
            private fun saveDownloadedFile(landscape: OceanLandscape, event: TaskEvent) {
                // The cast relies on this callback being attached only to the appdata task above;
                // any other task type would throw ClassCastException.
                val task = event.getTask() as AppdataFileDownloadTask
                if (task.isSuccess()) {
                    landscape.downloadedFile = task.resultFile
                }
            }
        }
        )
        mainThreadTask.onStartSignal.add { it: TaskEvent -> watchMainThreadTask(this, mainThreadTask, it) }
        loadTask.add(mainThreadTask)
        loadTask.add(WaterPreloadTask(waterLayer))
        // The whole preload, including both downloads and the water preload, is wrapped in one
        // TimeoutTask.
        parent.add(TimeoutTask(2000, loadTask))
    }

    private fun applyCustomSettings() {
        val landscapeInfo = checkNotNull(this.getInfo())
        val customJson = landscapeInfo.customJson
        val sand = JsonUtil.getBoolean(customJson, "sand", true)
        waterLayer.setSand(sand)
        fishAndShips = JsonUtil.getBoolean(customJson, "fishAndShips", true)
        // This compares the wanted state with the current one (attached means a non-null parent)
        // and only acts on a change, so birds are never added twice; for example, with
        // fishAndShips false and birds attached, true differs from false, so the birds are
        // removed.
        if (fishAndShips != (birds.parent != null)) {
            if (fishAndShips) {
                getRootPart().add(birds)
            } else {
                getRootPart().remove(birds)
            }
        }
        val ice = JsonUtil.getBoolean(customJson, "ice", false)
        waterLayer.setIce(ice)
    }

    override fun doStart() {
        setProjector(Projector())
        projector.setFocalLength(25f)
        // With the horizon at 400, the offset is -400 and the ground sits at 400.
        projector.setOffsetY(-getHorizonY().toFloat())
        projector.setGroundY(getHorizonY())
        addChildAt(reflection, 0)
        val skyModel = super.getModel().getSkyModel()
        val source = SkyModel.ReflectionSource(skyModel)
        reflection.setSource(source)
        // This must run before updateLife, because updateLife reads fishAndShips, which is set
        // here.
        applyCustomSettings()
        updateLife()
    }

    override fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {
        applyCustomSettings()
        updateLife()
    }

    override fun doSeasonChange() {
        updateLife()
    }

    /**
     * The callback runs synchronously once life is rearranged.
     */
    override fun prepareShot(shotId: String, callback: Runnable) {
        val life = life
        life.reset()
        life.arrangeForShot()
        callback.run()
    }

    override fun selectTrack(trackId: String) {
        val life = life
        life.reset()
        life.selectTrack(trackId)
    }

    private fun updateLife() {
        // Winter with frozen water pauses life, so life is removed even when fishAndShips is true.
        val paused = context.getSeasons().getCurrentSeasonId() == "winter" && waterLayer.isFrozen()
        val needAddLife = fishAndShips && !paused
        val lifeAdded = life.parent != null
        // Nothing changes when the current attachment already matches.
        if (needAddLife == lifeAdded) return
        if (needAddLife) {
            getRootPart().add(life)
        } else {
            getRootPart().remove(life)
        }
    }

    private fun watchMainThreadTask(landscape: OceanLandscape, mainThreadTask: ThreadTask, event: TaskEvent) {
        landscape.watchTask(mainThreadTask)
    }

    private fun cancelLoadTask(landscape: OceanLandscape) {
        landscape.loadTask?.cancel()
    }

    override fun doDispose() {
        waterLayer.dispose()
        // Cancellation is posted to the main thread, where the load task was created; the water
        // layer is disposed first.
        PlatformInfo.getMainThread().post { cancelLoadTask(this) }
        super.doDispose()
    }

    /**
     * Example: a 2560x1600 screen reporting version 2.0 has a maximum side of at least 1400, and
     * the version check yields true, so != true is false and reduced effects apply.
     */
    companion object {
        // Old Android versions, and large screens with a graphics version below 3, get the reduced effects
        fun supportsFullQuality() = !(DeviceInfo.getOsName() == "Android" && DeviceInfo.getApiLevel() < 24)
                && (max(DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight()) < 1400
                    || GlInfo.current()?.getVersion()?.let { it < 3f } != true)
    }
}
