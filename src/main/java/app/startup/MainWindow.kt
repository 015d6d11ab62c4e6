/*
 * Holds the preload task and plain flags that callers set and read: host loaded, ads prepared, and
 * post-splash ad pending. start runs the preload and dispose cancels it if it has not finished.
 * Permission requests all go out under one request code, and the activity routes their results
 * back to the single stored callback.
 */
package app.startup

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout
import geo.GeoPermissions
import permission.PermissionCallback
import rs.core.event.Event
import rs.core.event.EventListener
import util.Logger
import yo.core.options.StateOptions

/** The main activity's window: runs the preload and answers what it asks of the window. */
class MainWindow(private val activity: Activity, private val rootLayout: RelativeLayout) {
    /**
     * Created with a reference to this window, so the preload can call back into it.
     */
    val preloadTask = MainPreloadTask(this)

    private var hostLoaded = false
    private var adsPrepared = false
    private var postSplashAdPending = false
    private var permissionCallback: PermissionCallback? = null
    private val debugListener = EventListener<Event> { Logger.i("gl debug: " + it.getType()) }

    fun start() {
        preloadTask.start()
    }

    fun dispose() {
        if (!preloadTask.isFinished) preloadTask.cancel()
    }

    fun getContext(): Context = activity

    fun getActivity(): Activity = activity

    fun getRootLayout(): RelativeLayout = rootLayout

    fun getDebugListener(): EventListener<Event> = debugListener

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        // Only one callback is kept; a second request before the first result replaces it.
        permissionCallback = callback
        // Records the location request in state options when any requested permission is a
        // required geo one.
        if (permissions.any { it in GeoPermissions.getRequired() }) {
            StateOptions.setLocationPermissionRequested(true)
        }
        activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) return
        // Cleared before the call, so a repeated result is dropped and the callback may make a new
        // request.
        val callback = permissionCallback ?: return
        permissionCallback = null
        callback.onResult(grantResults)
    }

    fun onHostLoaded() {
        hostLoaded = true
    }

    fun isHostLoaded(): Boolean = hostLoaded

    fun prepareAds() {
        adsPrepared = true
    }

    fun isAdsPrepared(): Boolean = adsPrepared

    /** Ads are shown once prepared, and only in a window that is not closing. */
    fun isReadyForAd(): Boolean = adsPrepared && !activity.isFinishing

    fun setPostSplashAdPending(value: Boolean) {
        postSplashAdPending = value
    }

    fun isPostSplashAdPending(): Boolean = postSplashAdPending

    companion object {
        const val PERMISSION_REQUEST_CODE = 1
    }
}
