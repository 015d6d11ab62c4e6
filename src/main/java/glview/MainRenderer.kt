// Stand-in for the app's GL renderer: it draws nothing; it raises the surface's onSurfaceCreated
// and keeps the client item it was given to show.
package glview

import android.opengl.GLSurfaceView
import rs.core.event.Event
import rs.core.event.EventListener
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class MainRenderer(private val view: MainGlSurfaceView) : GLSurfaceView.Renderer {
    private var debugListener: EventListener<Event>? = null

    /**
     * Volatile so a value written on one thread is seen by the GL thread that reads it.
     */
    @Volatile
    var clientItem: String? = null

    fun setDebugListener(listener: EventListener<Event>?) {
        debugListener = listener
    }

    /**
     * Called on the GL thread, and again each time the GL context is recreated, so subscribers may
     * hear it more than once.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // The debug listener is told before the view's subscribers.
        debugListener?.onEvent(Event("surfaceCreated"))
        view.onSurfaceCreated.dispatch(Event("surfaceCreated"))
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
    }

    override fun onDrawFrame(gl: GL10?) {
    }
}
