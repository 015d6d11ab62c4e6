/*
 * Each test builds a worker on the Robolectric application context and runs it through launch. The
 * helper calls startWork and records isRunning through a direct-executor listener at the moment
 * the future completes. It then pumps the main thread until the future is done and requires
 * isRunning to be false afterwards. DebugFlags is reset after each test.
 */
package yo.notification

import org.robolectric.RuntimeEnvironment
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.MoreExecutors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import platform.PlatformInfo
import util.DebugFlags
import yo.notification.temperatureleap.NotificationWorker

/** Does WorkManager's part for each worker: creates it, calls startWork and takes the result. */
@RunWith(RobolectricTestRunner::class)
class WorkersLaunchTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        DebugFlags.enabled = false
    }

    /** Returns the result and whether the worker was still running when the result was delivered. */
    private fun <W : ListenableWorker> launch(worker: W, isRunning: (W) -> Boolean): Pair<ListenableWorker.Result, Boolean> {
        val future = worker.startWork()
        var runningAtDelivery = false
        // A direct executor runs the listener on the completing thread as completion happens, or
        // at once if the future is already done. That captures the running state at delivery
        // rather than later.
        future.addListener({ runningAtDelivery = isRunning(worker) }, MoreExecutors.directExecutor())
        PlatformInfo.getMainThread().runUntil { future.isDone }
        assertFalse(isRunning(worker))
        return future.get() to runningAtDelivery
    }

    @Test
    fun weatherUpdateWorkerDeliversSuccessThenCleansUp() {
        // true means the worker still counted as running when its result arrived, and the helper
        // shows it was no longer running after pumping.
        assertEquals(ListenableWorker.Result.success() to true, launch(WeatherUpdateWorker(context)) { it.isRunning })
    }

    @Test
    fun tomorrowWorkerDeliversSuccessAndToastsOnlyWhenDebugging() {
        assertEquals(ListenableWorker.Result.success() to true, launch(NotificationWorker(context)) { it.isRunning })
        // With debugging off, the same worker shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        DebugFlags.enabled = true
        assertEquals(ListenableWorker.Result.success() to true, launch(NotificationWorker(context)) { it.isRunning })
        // With DebugFlags on, the worker shows this exact toast text.
        assertEquals("Tomorrow temperature check ...", ShadowToast.getTextOfLatestToast())
    }
}
