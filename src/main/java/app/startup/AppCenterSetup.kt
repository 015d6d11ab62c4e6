/*
 * Starts App Center for the fragment's application with the store-supplied secret and the
 * Analytics, Crashes and Distribute services. It then enables Distribute and logs the enabled
 * state once the asynchronous query returns.
 */
package app.startup

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.distribute.Distribute
import util.Logger
import ui.MainFragment
import yo.lib.mp.model.StoreUtil

object AppCenterSetup {
    fun ensureInit() {
    }

    fun startAppCenter(fragment: MainFragment) {
        AppCenter.start(
            fragment.requireActivity().getApplication(),
            StoreUtil.getMicrosoftAppcenterAppSecret(),
            Analytics::class.java,
            Crashes::class.java,
            Distribute::class.java
        )

        Distribute.setEnabled(true)
        // isEnabled() returns a future, so the state is logged later, from the callback.
        Distribute.isEnabled().thenAccept { enabled -> logDistributeStatus(enabled) }
    }

    private fun logDistributeStatus(enabled: Boolean?) {
        Logger.i("Distribute enabled=" + enabled)
    }
}
