/*
 * Builds MainActivity through Robolectric and plays WorkManager-free platform parts by hand. It
 * grants permissions through the activity shadow, pumps the main thread with runUntil or
 * runPending, and calls the renderer's onSurfaceCreated in place of a GL thread. After that, the
 * tests inspect the preload task tree. StateOptions, YoModel settings and the AppCenter secret are
 * process-wide, so setUp resets them before each test and individual tests then override them.
 */
package app.startup

import android.content.pm.PackageManager
import client.ClientItemTask
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import geo.GeoLocationDetectTask
import geo.GeoPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.PlatformInfo
import rs.core.task.Task
import yo.core.options.StateOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdLoadTask

/** Launches the main activity under Robolectric, plays the GL thread and the user, and runs the preload to its end. */
@RunWith(RobolectricTestRunner::class)
class MainActivityLaunchTest {
    /**
     * The shared main-thread queue that tests pump. runUntil returns whether its condition came
     * true, and callers assert on it.
     */
    private val mainThread = PlatformInfo.getMainThread()

    @Before
    fun setUp() {
        // Read at start-up. The first test checks that AppCenter received this exact value.
        System.setProperty("appcenter.secret", "launch-test-secret")
        // Each test starts with the permission not yet requested, geo detection enabled and no
        // post-splash ad. Tests that need something else set it after this.
        StateOptions.setLocationPermissionRequested(false)
        YoModel.locationManager.getGeoLocationMonitor().getSettings().setEnabled(true)
        YoModel.remoteConfig.showPostSplashInterstitial = false
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun answerPermissionRequest(activity: MainActivity) {
        val request = shadowOf(activity).lastRequestedPermission
        // Grants every requested permission, with one result per requested name so the arrays line
        // up.
        val results = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    /** Waits for the surface view, plays the GL thread creating its surface, and runs the preload to its end. */
    private fun finishPreload(win: MainWindow, surfaceEvents: Int = 1) {
        // The surface view is attached only after main-thread work runs. Until it exists,
        // glSurfaceView cannot be driven.
        assertTrue(mainThread.runUntil { win.getRootLayout().childCount > 0 })
        // Null arguments stand in for the GL objects. Passing 2 repeats the event to test that a
        // duplicate is ignored.
        repeat(surfaceEvents) { win.preloadTask.glSurfaceView.renderer.onSurfaceCreated(null, null) }
        assertTrue(mainThread.runUntil { win.preloadTask.isFinished })
    }

    /**
     * Depth-first and parent before children, without the root task itself.
     */
    private fun allTasks(task: Task): List<Task> = task.children.flatMap { listOf(it) + allTasks(it) }

    @Test
    fun launchRunsPreloadToTheEndAndStartsAppCenter() {
        val activity = launch()
        val win = activity.mainWindow
        answerPermissionRequest(activity)
        finishPreload(win)

        val preload = win.preloadTask
        assertTrue(preload.isSuccess)
        assertTrue(preload.getHost().audioEnabled)
        assertNotNull(preload.getHost().soundManager)
        assertSame(preload.glSurfaceView, win.getRootLayout().getChildAt(0))
        // The host must control rendering through the same thread controller the surface view
        // uses.
        assertSame(preload.glSurfaceView.threadController, preload.getHost().renderThreadController)
        assertEquals("main", preload.glSurfaceView.renderer.clientItem)
        assertTrue(win.isHostLoaded())
        // The free unpaid licence prepares ads, but the remote config does not ask for the post-splash ad.
        assertTrue(win.isAdsPrepared())
        assertFalse(win.isPostSplashAdPending())
        // With the remote flag off, no splash ad task is created anywhere in the tree.
        assertTrue(allTasks(preload).none { it is NativeSplashAdLoadTask })
        assertEquals("launch-test-secret", AppCenter.getAppSecret())
        assertSame(activity.application, AppCenter.getApplication())
        assertTrue(AppCenter.isStarted(Distribute::class.java))
    }

    @Test
    fun postSplashAdIsRequestedWhenEveryConditionHolds() {
        YoModel.remoteConfig.showPostSplashInterstitial = true
        val activity = launch()
        answerPermissionRequest(activity)
        finishPreload(activity.mainWindow)

        val preload = activity.mainWindow.preloadTask
        assertTrue(activity.mainWindow.isPostSplashAdPending())
        val psi = allTasks(preload).single { it is NativeSplashAdLoadTask } as NativeSplashAdLoadTask
        // The ad load is limited to 5000 ms.
        assertEquals(5000L, psi.timeoutMs)
        // No ad loads here; the ad task is optional, so the preload still succeeds.
        assertFalse(psi.isSuccess)
        assertTrue(preload.isSuccess)
    }

    @Test
    fun locationIsDetectedOnlyAfterThePermissionAnswer() {
        val activity = launch()
        val preload = activity.mainWindow.preloadTask
        assertArrayEquals(GeoPermissions.getRequired(), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        val detect = allTasks(preload).single { it is GeoLocationDetectTask }
        // Before the answer, the preload holds the splash paused and the detection task has not
        // started.
        assertTrue(preload.getSplash().isPaused)
        assertFalse(detect.isStarted)

        answerPermissionRequest(activity)
        // No pumping comes between the answer and this check, so detection completes within the
        // answer call itself.
        assertTrue(detect.isSuccess)
        assertFalse(preload.isWaitingForUser)
        assertFalse(preload.getSplash().isPaused)
        assertTrue(StateOptions.isLocationPermissionRequested())
    }

    @Test
    fun permissionAlreadyAskedDetectsAtOnce() {
        StateOptions.setLocationPermissionRequested(true)
        val activity = launch()
        // With the permission already asked, no new request is made and detection has succeeded by
        // the time launch returns.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(allTasks(activity.mainWindow.preloadTask).single { it is GeoLocationDetectTask }.isSuccess)
        finishPreload(activity.mainWindow)
        assertTrue(activity.mainWindow.preloadTask.isSuccess)
    }

    @Test
    fun locationDetectionUnavailableAddsNoStep() {
        YoModel.locationManager.getGeoLocationMonitor().getSettings().setEnabled(false)
        val activity = launch()
        // Disabled geo monitoring means no permission request and no detection task.
        assertNull(shadowOf(activity).lastRequestedPermission)
        finishPreload(activity.mainWindow)
        assertTrue(activity.mainWindow.preloadTask.isSuccess)
        assertTrue(allTasks(activity.mainWindow.preloadTask).none { it is GeoLocationDetectTask })
    }

    @Test
    fun cancelledPreloadStopsBeforeAudioAndSurface() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val win = controller.get().mainWindow
        // Destroying right after setup, and then flushing pending work, cancels the preload before
        // it adds the surface view or turns on audio.
        controller.destroy()
        mainThread.runPending()

        assertTrue(win.preloadTask.isCancelled)
        assertFalse(win.preloadTask.getHost().audioEnabled)
        assertEquals(0, win.getRootLayout().childCount)
        assertFalse(win.isHostLoaded())
    }

    @Test
    fun secondSurfaceEventIsIgnored() {
        StateOptions.setLocationPermissionRequested(true)
        val win = launch().mainWindow
        finishPreload(win, surfaceEvents = 2)
        assertTrue(win.preloadTask.isSuccess)
        // The duplicate surface event must not queue a second client item task.
        assertEquals(1, allTasks(win.preloadTask).count { it is ClientItemTask })
    }
}
