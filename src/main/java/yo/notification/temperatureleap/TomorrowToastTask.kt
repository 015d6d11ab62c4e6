/*
 * Finishes a notification worker after the tomorrow temperature check by completing its future
 * through the completer, showing a toast in debug builds, and running cleanup last.
 */
package yo.notification.temperatureleap

import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import util.DebugFlags
import core.Task

class TomorrowToastTask internal constructor(
    private val worker: NotificationWorker,
    private val completer: CallbackToFutureAdapter.Completer<*>
) : Task {
    override fun run() {
        // Completion comes before the debug-only toast, so the result is delivered whether or not
        // the toast is shown.
        NotificationWorker.completeWork(worker, completer)
        // Debug builds announce the check with a toast
        if (DebugFlags.enabled) {
            Toast.makeText(worker.applicationContext, "Tomorrow temperature check ...", Toast.LENGTH_LONG).show()
        }
        NotificationWorker.cleanup(worker)
    }
}
