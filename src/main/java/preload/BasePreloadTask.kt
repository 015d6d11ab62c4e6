package preload

import app.startup.MainWindow
import client.ClientItemTask
import geo.GeoLocationDetectTask
import platform.PlatformInfo
import rs.core.task.CompositeTask
import rs.core.task.Task
import yo.lib.mp.model.YoModel

/**
 * The window's preload: owns the host and the splash, adds the location auto-detect step at start,
 * and the client item once OpenGL is ready. Finishes when every step has.
 */
abstract class BasePreloadTask(private val win: MainWindow) : CompositeTask() {
    private val host = PreloadHost()
    private val splash = Splash()

    var isWaitingForUser = false
        private set

    fun getHost(): PreloadHost = host

    fun getSplash(): Splash = splash

    override fun doInit() {
        // Added in doInit, before the children start, so detection starts with the preload; null
        // adds no step.
        createLocationAutodetectTask()?.let { add(it) }
    }

    protected abstract fun createClientItemTask(clientItem: String): ClientItemTask

    protected open fun createLocationAutodetectTask(): Task? = null

    protected fun createLocationDetectTask(): Task =
        GeoLocationDetectTask(YoModel.locationManager.getGeoLocationMonitor(), win.getContext())

    /** While the user is asked something the splash stays paused. */
    protected fun setWaitingForUser(value: Boolean) {
        isWaitingForUser = value
        // Only false touches the splash, resuming it.
        if (!value) splash.resume()
    }

    /** Called on the GL thread once the surface exists; the client item is then prepared on the main thread. */
    protected fun onOpenGlReady() {
        // Runs inline when already on the main thread, otherwise posts.
        PlatformInfo.getMainThread().execute {
            // The preload may have finished or failed before this runs, and add throws on a
            // finished task.
            if (!isFinished) add(createClientItemTask(CLIENT_ITEM_MAIN))
        }
    }

    companion object {
        const val CLIENT_ITEM_MAIN = "main"
    }
}
