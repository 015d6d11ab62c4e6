/*
 * Builds a RelativeLayout root that MainWindow owns. Permission results go to the window, and
 * destroying the activity disposes the window.
 */
package app.startup

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import common.ContextHolder
import runtime.AppRuntime
import ui.MainFragment

/** The app's main activity: starts the runtime, the main window with its preload, and the main fragment. */
class MainActivity : Activity() {
    lateinit var mainWindow: MainWindow
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextHolder.setContext(this)
        // Start is skipped when the runtime is already ready.
        if (!AppRuntime.isReady()) AppRuntime.start()
        val rootLayout = RelativeLayout(this)
        setContentView(rootLayout)
        mainWindow = MainWindow(this, rootLayout)
        @Suppress("DEPRECATION")
        fragmentManager.beginTransaction().add(MainFragment(), MainFragment.TAG).commitNow()
        mainWindow.start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mainWindow.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        // Cancels the preload if it is still running.
        mainWindow.dispose()
        super.onDestroy()
    }
}
