package glview

import android.opengl.GLSurfaceView

/** Runs work on the GL thread of [view]. */
class GlThreadController(private val view: GLSurfaceView) {
    fun post(runnable: Runnable) {
        // The runnable runs later on the render thread, not during this call.
        view.queueEvent(runnable)
    }
}
