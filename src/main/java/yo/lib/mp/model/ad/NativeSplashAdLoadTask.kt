/*
 * Races the owner's load against an optional timeout. Whichever reports first ends the task, and
 * the isFinished checks make the later report do nothing.
 */
package yo.lib.mp.model.ad

import platform.PlatformInfo
import rs.core.RsError
import rs.core.task.Task

/** Loads the native splash (post-splash interstitial) ad; fails when none loads within [timeoutMs]. */
class NativeSplashAdLoadTask(private val owner: NativeSplashOwner) : Task() {
    var timeoutMs = 0L

    override fun doStart() {
        // A zero or negative timeout means no timer, so the task waits for the load however long
        // it takes.
        if (timeoutMs > 0) {
            PlatformInfo.getMainThread().postDelayed({
                if (!isFinished) errorFinish(RsError("timeout", "Splash ad not loaded in $timeoutMs ms"))
            }, timeoutMs)
        }
        owner.load { loaded ->
            if (!isFinished) {
                if (loaded) done() else errorFinish(RsError("noAd", "No splash ad"))
            }
        }
    }
}
