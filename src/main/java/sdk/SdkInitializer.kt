package sdk

import util.Logger

/** Marks the app's SDK set-up as done, once, before the first task that calls it; nothing more is set up here. */
object SdkInitializer {
    var isInitialized = false
        private set

    @JvmStatic
    fun ensureInitialized() {
        if (isInitialized) return
        // The flag is set before logging, so the log appears once.
        isInitialized = true
        Logger.info("SdkInitializer", "initialized")
    }
}
