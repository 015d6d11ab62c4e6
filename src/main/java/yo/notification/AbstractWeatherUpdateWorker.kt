package yo.notification

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.ListenableFuture
import core.Task
import platform.PlatformInfo

/** The base of the background weather-update workers: a run ends with [createFinishTask] ([FinishTask] unless overridden). */
abstract class AbstractWeatherUpdateWorker(context: Context) : ListenableWorker(context) {
    /** True from the start of a run until [cleanup]. */
    var isRunning = false
        private set

    /**
     * Subclasses choose the task that completes the future. It is built on the main thread, after
     * startWork has returned.
     */
    protected open fun createFinishTask(completer: CallbackToFutureAdapter.Completer<*>): Task = FinishTask(this, completer)

    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        isRunning = true
        // The run ends on a later main-thread turn, as WorkManager expects startWork to return at once.
        PlatformInfo.getMainThread().post { createFinishTask(completer).run() }
        "AbstractWeatherUpdateWorker.startWork"
    }

    companion object {
        @JvmStatic
        fun completeWork(worker: AbstractWeatherUpdateWorker, completer: CallbackToFutureAdapter.Completer<*>) {
            // The cast assumes the completer is the one from startWork's getFuture, which is typed
            // Result.
            @Suppress("UNCHECKED_CAST")
            (completer as CallbackToFutureAdapter.Completer<Result>).set(Result.success())
        }

        @JvmStatic
        fun cleanup(worker: AbstractWeatherUpdateWorker) {
            // Only clears the flag. The future is completed by completeWork, not here.
            worker.isRunning = false
        }
    }
}
