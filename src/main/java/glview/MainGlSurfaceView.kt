package glview

import android.opengl.GLSurfaceView
import app.startup.MainWindow
import rs.core.event.Event
import rs.core.event.Signal

/** The main window's GL surface; [onSurfaceCreated] is dispatched on the GL thread when its surface is created. */
class MainGlSurfaceView(win: MainWindow) : GLSurfaceView(win.getContext()) {
    val onSurfaceCreated = Signal<Event>()
    /**
     * Declared before init so the renderer exists when setRenderer runs there.
     */
    val renderer = MainRenderer(this)
    val threadController = GlThreadController(this)

    init {
        // Requests an OpenGL ES 2 context. GLSurfaceView requires this call before setRenderer.
        setEGLContextClientVersion(2)
        setRenderer(renderer)
    }
}
