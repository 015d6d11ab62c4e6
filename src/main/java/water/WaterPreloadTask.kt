package water

import platform.PlatformInfo
import rs.core.task.Task

/** Preloads the water layer on a later main-thread turn (stand-in for the GL resource load). */
class WaterPreloadTask(private val layer: WaterLayer) : Task() {
    init {
        name = "WaterPreloadTask"
    }

    override fun doStart() {
        PlatformInfo.getMainThread().post {
            // The task may be cancelled before this turn; preload is then skipped.
            if (isFinished) return@post
            layer.preload()
            done()
        }
    }
}
