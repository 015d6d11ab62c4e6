/*
 * Worker whose run ends through TomorrowToastTask instead of FinishTask. The base startWork posts
 * the chosen task to the main thread with the future's completer.
 */
package yo.notification.temperatureleap

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import core.Task
import yo.notification.AbstractWeatherUpdateWorker

/** The tomorrow-temperature-leap worker: a run ends with [TomorrowToastTask]. */
class NotificationWorker(context: Context) : AbstractWeatherUpdateWorker(context) {
    override fun createFinishTask(completer: CallbackToFutureAdapter.Completer<*>): Task = TomorrowToastTask(this, completer)

    /**
     * Typed forms of the base helpers, so callers holding a NotificationWorker can call them on
     * this class. Both only delegate.
     */
    companion object {
        @JvmStatic
        fun completeWork(worker: NotificationWorker, completer: CallbackToFutureAdapter.Completer<*>) =
            AbstractWeatherUpdateWorker.completeWork(worker, completer)

        @JvmStatic
        fun cleanup(worker: NotificationWorker) = AbstractWeatherUpdateWorker.cleanup(worker)
    }
}
