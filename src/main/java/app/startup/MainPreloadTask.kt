/*
 * Drives the main window's preload as a chain of child tasks. An idle wait spread over several
 * main-thread posts comes first; only if it succeeds are audio set up and a manual host-loaded
 * task added, which finishes once the runtime is ready, the GL surface view exists and an optional
 * post-splash ad load is queued. Surface creation has its own manual task, completed on the main
 * thread when the GL surface reports creation. Location auto-detect is a composite task that can
 * first wait for the user's permission answer, and cancellation is checked before each deferred
 * step finishes a task.
 */
package app.startup

import ads.AdsSupport
import analytics.EventTracker
import android.opengl.GLSurfaceView
import android.widget.RelativeLayout
import audio.SoundManager
import client.ClientItemTask
import common.Action
import common.ContextHolder
import util.DebugFlags
import util.Logger
import platform.PlatformInfo
import device.DeviceInfo
import geo.GeoLocationSupport
import geo.GeoPermissions
import glclient.GlClientItemTask
import glview.MainGlSurfaceView
import net.Network
import permission.PermissionCallback
import preload.BasePreloadTask
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.CompositeTask
import rs.core.task.ManualTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import runtime.AppRuntime
import store.StoreConfig
import ui.IntentUtil
import unlock.UnlockState
import yo.core.options.AdOptions
import yo.core.options.StateOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdLoadTask

class MainPreloadTask(private val awin: MainWindow) : BasePreloadTask(awin) {
    /**
     * Set in createSurfaceView and cleared after its first completion, so a repeated callback
     * takes the warning path below.
     */
    private var surfaceCreatedTask: Task? = null

    /**
     * Assigned in createSurfaceView, which runs only after the idle wait succeeds; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var glSurfaceView: MainGlSurfaceView
    private lateinit var firstLocationPermissionTask: ManualTask
    /**
     * Added in onPreloadResult and completed as the last step of completePreload.
     */
    private lateinit var hostLoadedTask: ManualTask

    init {
        name = "MainActivity.preload task"
    }

    override fun doInit() {
        super.doInit()
        var idleWaitTask = ManualTask()
        // Fires when the idle wait finishes and branches on its success.
        idleWaitTask.onFinishCallbackFun = { onPreloadResult(it) }
        add(idleWaitTask)
        // Posting defers the wait chain to a later main-thread cycle instead of running it inside
        // init.
        PlatformInfo.getMainThread().post { scheduleIdleWait(idleWaitTask) }
    }

    private val surfaceCreatedListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            // Removing itself first makes the listener handle only one surface creation.
            glSurfaceView.onSurfaceCreated.removeListener(this)
            Logger.i("win.preload.onGLSurfaceCreated(), threadController=${glSurfaceView.threadController}")
            Logger.i(DeviceInfo.describe())
            // The controller and GL setup run on the thread that raised the event; only the task
            // completion is moved to the main thread.
            getHost().setRenderThreadController(glSurfaceView.threadController)
            onOpenGlReady()
            PlatformInfo.getMainThread().execute {
                if (surfaceCreatedTask == null) {
                    Logger.warn("onGLSurfaceCreated() called for the second time")
                    return@execute
                }
                // A cancelled preload leaves the surface task unfinished.
                if (isCancelled) return@execute

                surfaceCreatedTask?.done()
                surfaceCreatedTask = null
            }
        }
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // The check avoids touching the lateinit view when the preload ends before
        // createSurfaceView, for example after a failed idle wait.
        if (this::glSurfaceView.isInitialized) {
            glSurfaceView.onSurfaceCreated.removeListener(surfaceCreatedListener)
        }
    }

    // Lets two more main thread cycles pass before the idle wait completes
    private fun scheduleIdleWait(idleWaitTask: ManualTask) {
        PlatformInfo.getMainThread().post { scheduleIdleWaitFrame(idleWaitTask) }
    }

    private fun scheduleIdleWaitFrame(idleWaitTask: ManualTask) {
        PlatformInfo.getMainThread().post { scheduleIdleWaitDisplay(idleWaitTask) }
    }

    private fun scheduleIdleWaitDisplay(idleWaitTask: ManualTask) {
        // A cancelled preload leaves the idle wait unfinished.
        if (isCancelled) return
        idleWaitTask.done()
    }


    private fun onPreloadResult(event: TaskEvent) {
        // On failure nothing more is added, so audio, the surface and the ad step are all skipped.
        if (event.getTask().isSuccess()) {
            configureAudio()
            hostLoadedTask = ManualTask()
            add(hostLoadedTask)
            AppRuntime.runWhenReady(object : Action {
                override fun run() {
                    // runWhenReady may run the action later, so a cancellation in the meantime
                    // stops the surface from being built.
                    if (isCancelled) return
                    completePreload()
                }
            })
        }
    }

    private fun configureAudio() {
        getHost().setAudioEnabled(true)
        getHost().setSoundManager(SoundManager(awin.getContext(), "sound"))
    }

    /**
     * The surface task and listener are set up and any ad load queued before onHostLoaded, and
     * hostLoadedTask finishes last.
     */
    private fun completePreload() {
        createSurfaceView()
        maybeLoadPostSplashAd()

        awin.onHostLoaded()

        hostLoadedTask.done()
    }

    private fun maybeLoadPostSplashAd() {
        if (getHost().getLaunchMode() == 1) {
            YoModel.ad.consentController
        }

        // Ads are prepared for any free license that isn't unlocked, even when the post-splash
        // interstitial below is not requested.
        if (YoModel.licenseManager.isFree() && !UnlockState.isUnlocked()) {
            awin.prepareAds()
        }

        val licenseManager = YoModel.licenseManager
        // Each guard returns early; the ad load is queued only when every one of them passes.
        if (!licenseManager.isFree()) return
        if (!AdsSupport.isSupported()) return
        if (licenseManager.isTrial()) return
        if (getHost().getLaunchMode() != 1) return
        if (DebugFlags.noAds) return
        if (DebugFlags.noInterstitials) return
        if (StoreConfig.hideAds) return
        if (UnlockState.isUnlocked()) return

        val ad = YoModel.ad
        ad.consentController
        // checkNotNull throws IllegalStateException if the host has no settings, instead of
        // silently skipping the ad.
        val hostSettings = checkNotNull(getHost().settings)

        if (!ad.canRequestAds) return
        if (!YoModel.remoteConfig.toShowPostSplashInterstitial()) return
        if (AdOptions.isAdFree()) return
        if (!hostSettings.showAds) return

        var intent = awin.getActivity().intent
        if (IntentUtil.isExternalLaunch(intent)) return
        if (!Network.isAvailable()) return
        if (!awin.isReadyForAd()) return

        // The pending flag is set before the load task is added, so the window already knows an ad
        // may follow the splash.
        awin.setPostSplashAdPending(true)

        val waitSeconds = YoModel.remoteConfig.getLongParameter("psi_load_timeout_sec")
        val task = NativeSplashAdLoadTask(ad.nativeSplashOwner)
        task.name = "psi"
        // The remote timeout is in seconds; for example, 5 gives timeoutMs 5000.
        task.timeoutMs = 1000 * waitSeconds
        add(task, true)
    }

    private fun createSurfaceView() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        var debugWidth = DebugFlags.surfaceWidth
        // -1 keeps MATCH_PARENT; any other debug value replaces it, for example surfaceWidth 720
        // fixes the width at 720 pixels.
        if (debugWidth != -1) {
            layoutParams.width = debugWidth
        }

        var debugHeight = DebugFlags.surfaceHeight
        if (debugHeight != -1) {
            layoutParams.height = debugHeight
        }

        glSurfaceView = MainGlSurfaceView(awin)

        if (DebugFlags.glDebug) {
            glSurfaceView.renderer.setDebugListener(awin.getDebugListener())

            // Combines both GLSurfaceView debug bits: an error check after each GL call and
            // logging of every call.
            var debugFlags = GLSurfaceView.DEBUG_CHECK_GL_ERROR or GLSurfaceView.DEBUG_LOG_GL_CALLS
            glSurfaceView.setDebugFlags(debugFlags)
        }

        awin.getRootLayout().addView(glSurfaceView, layoutParams)
        // The task is created and started before the listener is attached, so the first callback
        // always finds a task to complete.
        surfaceCreatedTask = ManualTask()
        surfaceCreatedTask?.name = "Surface Created"
        surfaceCreatedTask?.start()
        add(surfaceCreatedTask!!)
        glSurfaceView.onSurfaceCreated.addListener(surfaceCreatedListener)
    }

    override fun createClientItemTask(clientItem: String): ClientItemTask {
        // Uses glSurfaceView, so client item tasks must be created after createSurfaceView.
        return GlClientItemTask(awin, glSurfaceView, clientItem)
    }

    override fun createLocationAutodetectTask(): Task? {
        EventTracker.logEvent("create_location_autodetect_task", null)

        val context = ContextHolder.getContext()
        val locationManager = YoModel.locationManager
        var locationAvailable = GeoLocationSupport.isAvailable(context)
        // Returns null, meaning no auto-detect step, when the geo monitor is disabled or location
        // is unavailable.
        if (locationManager.getGeoLocationMonitor().getSettings().isEnabled() && locationAvailable) {
            EventTracker.logEvent("location_detection_available", null)
            val task = CompositeTask()
            task.name = "GeoLocation auto-detect composite"

            // Location permission

            val waitForPermission = !StateOptions.isLocationPermissionRequested() && GeoLocationSupport.canRequestPermission

            // A permission wait is added only when no request has been recorded yet and one can be
            // made; otherwise detection is added without it.
            if (waitForPermission) {
                firstLocationPermissionTask = ManualTask()
                firstLocationPermissionTask.name = "App.myFirstLocationPermissionTask"
                task.add(firstLocationPermissionTask)
            }

            val findMeTask = createLocationDetectTask()
            task.add(findMeTask, false, "successive")

            if (waitForPermission) {
                firstLocationPermissionTask.start()

                val permissions = GeoPermissions.getRequired()

                // The splash pauses and the preload is marked as waiting for the user while the
                // permission request is pending.
                getSplash().pause()

                setWaitingForUser(true)
                this.awin.requestPermissions(
                    permissions,
                    object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            // The waiting flag is cleared and the permission task completed
                            // whatever grantResults contains.
                            setWaitingForUser(false)

                            firstLocationPermissionTask.done()
                        }
                    })
            }
            return task
        }
        EventTracker.logEvent("location_detection_unavailable", null)
        return null
    }

}
