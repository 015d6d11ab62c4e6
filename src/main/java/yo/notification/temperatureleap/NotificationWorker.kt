package yo.notification.temperatureleap

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.ListenableFuture
import platform.PlatformInfo

/** The tomorrow-temperature-leap worker: a run ends with [TomorrowToastTask]. */
class NotificationWorker(context: Context) : ListenableWorker(context) {
    /** True from the start of a run until [cleanup]. */
    var isRunning = false
        private set

    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        isRunning = true
        // The run ends on a later main-thread turn, as WorkManager expects startWork to return at once.
        PlatformInfo.getMainThread().post { TomorrowToastTask(this, completer).run() }
        "NotificationWorker.startWork"
    }

    companion object {
        @JvmStatic
        fun completeWork(worker: NotificationWorker, completer: CallbackToFutureAdapter.Completer<*>) {
            @Suppress("UNCHECKED_CAST")
            (completer as CallbackToFutureAdapter.Completer<Result>).set(Result.success())
        }

        @JvmStatic
        fun cleanup(worker: NotificationWorker) {
            worker.isRunning = false
        }
    }
}
