package glclient

import app.startup.MainWindow
import client.ClientItemTask
import glview.MainGlSurfaceView
import platform.PlatformInfo

/** Hands the client item to the GL renderer on the GL thread, and finishes back on the main thread. */
class GlClientItemTask(
    private val win: MainWindow,
    private val glSurfaceView: MainGlSurfaceView,
    clientItem: String
) : ClientItemTask(clientItem) {
    override fun doStart() {
        // The renderer reads clientItem on the GL thread, so it is set from that thread.
        glSurfaceView.threadController.post {
            glSurfaceView.renderer.clientItem = clientItem
            // done() has to run on the main thread. The check skips it when the task finished in
            // the meantime.
            PlatformInfo.getMainThread().post { if (!isFinished) done() }
        }
    }
}
