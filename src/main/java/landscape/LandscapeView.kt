package landscape

import projection.Projector
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Stage
import scene.LandscapeContext
import sky.SkyModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * The base of a landscape view. The host calls init, preload (adding its tasks to the host's task),
 * start once the preload has finished (whether it succeeded or not), and dispose; info changes
 * (LandscapeInfo.apply) and season changes arrive by their signals. Subclasses fill in the do... steps.
 * The view is itself a display container; its root part's container is its first child. Its size
 * and horizon are those of the landscape picture, from the info.
 */
open class LandscapeView : Container() {
    /**
     * Set by init. Reading it before init throws.
     */
    lateinit var context: LandscapeContext
    private var info: LandscapeInfo? = null
    private val viewport = Viewport()
    private val rootPart = LandscapePart("root")
    private val model = LandscapeModel()
    private var collectionUtils: CollectionUtils? = null
    private var horizonY = 0f
    private var currentProjector: Projector? = null
    private val watchedTasks = mutableListOf<Task>()
    var isStarted = false
        private set

    /**
     * Season changes before start or after dispose are ignored.
     */
    private val onSeasonChange = EventListener<Event> { if (isStarted && !isDisposed) doSeasonChange() }
    private val onInfoChange = EventListener<LandscapeInfo> {
        // The dispatched info is not read. Every change passes a new LandscapeInfoDelta.
        if (isStarted && !isDisposed) doLandscapeInfoChange(LandscapeInfoDelta())
    }

    /**
     * Throws until setProjector has been called.
     */
    val projector: Projector
        get() = checkNotNull(currentProjector) { "No projector" }

    /** The stage of the view's actors; its ticker is the landscape's frame clock. */
    private val stage = Stage(0f, 0f)

    fun getInfo(): LandscapeInfo? = info

    fun landscape(): LandscapeView = this

    fun landscapeContext(): LandscapeContext = context

    fun stage(): Stage = stage

    fun getViewport(): Viewport = viewport

    fun getRootPart(): LandscapePart = rootPart

    open fun getModel(): LandscapeModel = model

    fun getSky(): SkyModel = model.getSkyModel()

    fun getViewWidth(): Float = viewport.width

    fun getHorizonY(): Float = horizonY

    fun setProjector(projector: Projector) {
        currentProjector = projector
    }

    fun setCollectionUtils(utils: CollectionUtils) {
        collectionUtils = utils
    }

    fun init(context: LandscapeContext, info: LandscapeInfo?) {
        this.context = context
        this.info = info
        // Without info the viewport is 0 by 0 and the horizon sits at 0.
        viewport.setSize((info?.width ?: 0).toFloat(), (info?.height ?: 0).toFloat())
        horizonY = (info?.horizonLevel ?: 0).toFloat()
        // Listening starts here and stops in doDispose. With null info there is nothing to listen
        // to.
        info?.onChange?.add(onInfoChange)
        // The root container is in place before doInit and doCreateLayers run, so subclasses can
        // fill it.
        addChild(rootPart.getContainer())
        context.getSeasons().onChange.add(onSeasonChange)
        doInit()
        doCreateLayers()
    }

    fun preload(parent: CompositeTask) = doPreload(parent)

    fun start() {
        // doStart runs at most once and never after dispose.
        if (isStarted || isDisposed) return
        isStarted = true
        doStart()
    }

    /** Cancels [task] if it is still running when the view is disposed. */
    fun watchTask(task: Task) {
        // A task that has already finished has nothing left to cancel, so it is not kept.
        if (task.isFinished) return
        watchedTasks.add(task)
        // The list holds only tasks that are still running.
        task.onFinishSignal.add { watchedTasks.remove(task) }
    }

    protected open fun doInit() {}

    protected open fun doCreateLayers() {}

    protected open fun doPreload(parent: CompositeTask) {}

    protected open fun doStart() {}

    protected open fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {}

    protected open fun doSeasonChange() {}

    /**
     * By default the shot counts as ready at once and the callback runs within this call.
     */
    open fun prepareShot(shotId: String, callback: Runnable) = callback.run()

    open fun selectTrack(trackId: String) {}

    /** Called by dispose(): stops listening, cancels the watched tasks and disposes the children. */
    override fun doDispose() {
        context.getSeasons().onChange.removeListener(onSeasonChange)
        info?.onChange?.removeListener(onInfoChange)
        // Iterates a copy because a cancelled task may finish and remove itself from watchedTasks
        // during the loop.
        for (task in watchedTasks.toList()) task.cancel()
        // Clearing empties the list even if a cancel did not finish its task.
        watchedTasks.clear()
        // Listeners are removed and tasks cancelled before the children are disposed.
        super.doDispose()
    }
}
