/*
 * Finishes a weather update worker: it completes the worker's pending future through the given
 * completer, then runs the worker's cleanup.
 */
package yo.notification

import androidx.concurrent.futures.CallbackToFutureAdapter
import core.Task

class FinishTask internal constructor(
    private val worker: AbstractWeatherUpdateWorker,
    private val completer: CallbackToFutureAdapter.Completer<*>
) : Task {
    override fun run() {
        AbstractWeatherUpdateWorker.completeWork(worker, completer)
        AbstractWeatherUpdateWorker.cleanup(worker)
    }
}
